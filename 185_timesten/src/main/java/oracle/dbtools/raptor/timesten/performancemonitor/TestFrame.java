/*
 * Stand-alone launcher that loads the TimesTen JDBC driver, opens a client connection, and shows
 * JFXPerformanceMonitorPane for it in a Swing frame. The frame fills the largest usable window
 * area and exits the program when closed.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JFrame;

public class TestFrame extends JFrame {
    
    private static String URL = "jdbc:timesten:client:TTC_SERVER_DSN=GLOBALDB;TTC_SERVER1=ttgrid.example/8146";
    private static String DRIVER = "com.timesten.jdbc.TimesTenDriver";
    public TestFrame() {
        super();
    }

    /**
     * A missing driver class or a failed connection only prints the stack trace, and no frame is
     * shown.
     */
    public static void main(String[] args) {
        try {
            Class.forName(DRIVER);
            Connection conn = DriverManager.getConnection(URL, "test", "test");
            TestFrame frame = new TestFrame();
            // The maximum window bounds leave out screen areas such as taskbars, so the frame
            // fills the usable desktop.
            Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new JFXPerformanceMonitorPane(conn));
            frame.setSize(new Dimension(bounds.width, bounds.height));
            frame.setVisible(true);
        } catch (ClassNotFoundException e) {
           e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
       
    }

}
