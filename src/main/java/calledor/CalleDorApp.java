package calledor;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Entry point; startup shows a CalleDorView as the main frame, and configureWindow leaves the
 * window as is.
 */
public class CalleDorApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new CalleDorView(this));
    }

    @Override
    protected void configureWindow(Window root) {
    }

    public static CalleDorApp getApplication() {
        return Application.getInstance(CalleDorApp.class);
    }

    public static void main(String[] args) {
        launch(CalleDorApp.class, args);
    }
}
