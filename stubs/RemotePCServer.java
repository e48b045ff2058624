/*
 * Stand-in for the PC-side server of RemotePC. The real server is not part
 * of this code: it shuts a PC down and restarts it. This one speaks the same
 * protocol from the other end, on localhost only, and does neither.
 *
 * Start: java stubs/RemotePCServer.java [port] [user] [password]
 * (port 5555, user "user" and password "password" by default)
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

public class RemotePCServer
{
    String user;
    String password;

    public RemotePCServer(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 5555;
        RemotePCServer server = new RemotePCServer((args.length > 1) ? args[1] : "user",
                (args.length > 2) ? args[2] : "password");
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Listening on localhost:" + port);
        // serve one phone after another until stopped.
        while(true)
        {
            try(Socket socket = listener.accept())
            {
                System.out.println("Phone connected");
                server.serve(socket);
            }
            catch(Exception ex)
            {
                System.out.println("Connection error: " + ex);
            }
            System.out.println("Phone disconnected");
        }
    }

    /**
     * Answer the commands of one phone until it leaves or closes.
     */
    void serve(Socket socket) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                socket.getInputStream(), "ISO-8859-1"));
        OutputStream out = socket.getOutputStream();
        boolean loggedIn = false;
        int width = 240;
        int height = 320;
        String cmd;
        while((cmd = in.readLine()) != null)
        {
            if(cmd.equals("$lg"))
            {
                String name = in.readLine();
                String pass = in.readLine();
                System.out.println("$lg " + name);
                loggedIn = this.user.equals(name) && this.password.equals(pass);
                send(out, loggedIn ? "$lg\nOK\n" : "$lg\nNO\nWrong user name or password.\n");
            }
            else if(cmd.equals("$sc"))
            {
                width = Integer.parseInt(in.readLine().trim());
                height = Integer.parseInt(in.readLine().trim());
                System.out.println("$sc " + width + " " + height);
            }
            else if(cmd.equals("$ext"))
            {
                System.out.println(cmd);
                return;
            }
            else
            {
                System.out.println(cmd);
                if(!loggedIn)
                {
                    send(out, "$er\nPlease log in first.\n");
                }
                else if(cmd.equals("$sni"))
                {
                    byte[] png = drawScreen(width, height);
                    send(out, "$im\n" + png.length + "\n");
                    out.write(png);
                    out.flush();
                }
                else if(cmd.equals("$sht"))
                {
                    System.out.println("The PC would now shut down.");
                }
                else if(cmd.equals("$res"))
                {
                    System.out.println("The PC would now restart.");
                }
                else
                {
                    send(out, "$er\nUnknown command: " + cmd + "\n");
                }
            }
        }
    }

    static void send(OutputStream out, String text) throws IOException
    {
        out.write(text.getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * Draw a desktop of the given size as a PNG: no real screenshot is taken.
     */
    static byte[] drawScreen(int width, int height) throws IOException
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0, 96, 160));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, height - height / 10, width, height / 10);
        g.setColor(Color.WHITE);
        g.fillRect(width / 6, height / 6, width / 2, height / 3);
        g.setColor(new Color(0, 0, 128));
        g.fillRect(width / 6, height / 6, width / 2, height / 24 + 1);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
