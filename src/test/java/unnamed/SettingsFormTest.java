/*
 * Tests the settings form on a new emulator each time, with an empty in-memory record store and
 * the settings' static fields reset. Keys are pressed by calling commandAction directly. The tests
 * check the first-start values, the empty-field alert, settings saved through a restart, and the
 * About alert on both forms.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings form's jobs, pressed as the phone's keys press them.
 */
public class SettingsFormTest
{
    @Test
    public void firstStartShowsDescriptorServerInTurkish() throws Exception
    {
        // Nothing has been saved yet, so these values show the first-start defaults, and the
        // language starts at index 1 (Turkce).
        SettingsForm form = (SettingsForm)Phone.current(Phone.start());
        assertEquals("localhost", form.serverUrlField.getString());
        assertEquals("5555", form.portField.getString());
        assertEquals("Kullanaci Adi: ", form.userNameField.getLabel());
        assertEquals("GPRS", form.connectionChoice.getString(form.connectionChoice.getSelectedIndex()));
        assertEquals("BlueTooth", form.connectionChoice.getString(1));
        assertEquals("Turkce", form.languageChoice.getString(form.languageChoice.getSelectedIndex()));
        assertEquals("English", form.languageChoice.getString(0));
    }

    @Test
    public void connectWithEmptyFieldAsksToFillAll() throws Exception
    {
        RemotePC midlet = Phone.start();
        SettingsForm form = (SettingsForm)Phone.current(midlet);
        // Only the user name is filled and the password is left empty.
        form.userNameField.setString(Phone.USER);
        form.languageChoice.setSelectedIndex(0, true);
        form.commandAction(form.connectCommand, form);
        Alert alert = (Alert)Phone.shown(midlet, Alert.class);
        assertEquals("Please fill all required areas.", alert.getString());
        assertEquals(AlertType.INFO, alert.getType());
        // The alert blocks the connection, so no session form is created.
        assertNull(form.session);
    }

    @Test
    public void savedSettingsComeBackAtNextStart() throws Exception
    {
        RemotePC midlet = Phone.start();
        SettingsForm form = (SettingsForm)Phone.current(midlet);
        // BlueTooth (index 1) is chosen before connecting, so that a non-default value has to come
        // back.
        form.connectionChoice.setSelectedIndex(1, true);
        // No server is listening, yet the settings are still saved, as the restart below shows.
        // The space in the password checks that it is stored whole.
        ClientForm session = Phone.connect(midlet, Phone.freePort(), Phone.USER, "pass word");
        session.commandAction(session.exitCommand, session);

        // restart keeps the record store but resets the static fields, so these values can only
        // come from the store.
        form = (SettingsForm)Phone.current(Phone.restart());
        assertEquals("localhost", form.serverUrlField.getString());
        assertEquals(Phone.USER, form.userNameField.getString());
        assertEquals("pass word", form.passwordField.getString());
        assertEquals(1, form.connectionChoice.getSelectedIndex());
        assertEquals(0, form.languageChoice.getSelectedIndex());
        // English was chosen before connecting, so the labels are built in English at the next
        // start.
        assertEquals("User Name: ", form.userNameField.getLabel());
    }

    @Test
    public void aboutOnEitherFormShowsInformation() throws Exception
    {
        RemotePC midlet = Phone.start();
        SettingsForm form = (SettingsForm)Phone.current(midlet);
        form.commandAction(form.aboutCommand, form);
        assertEquals(AlertType.INFO, ((Alert)Phone.shown(midlet, Alert.class)).getType());

        // The session form opens even though the connection to the free port fails.
        ClientForm session = Phone.connect(midlet, Phone.freePort(), Phone.USER, Phone.PASSWORD);
        session.commandAction(session.aboutCommand, session);
        Alert alert = (Alert)Phone.shown(midlet, Alert.class);
        assertEquals(AlertType.INFO, alert.getType());
        // The session form's About alert carries the same credit text as the settings form's.
        assertTrue(alert.getString().indexOf("Alex Doe") >= 0);
    }
}
