/*
 * Starts each of four standalone viewers with the file dialog cancelled, then checks that no
 * window of that viewer's class is showing.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ViewersTest {

    @Test
    void testACancelledChooserOpensNoViewer() throws Exception {
        Runnable[] starts = {() -> test.main(null), () -> Z4OWScreenViewer.main(null), () -> Z4OWPaste.main(null),
            () -> UWSpriteViewer.main(null)};
        // Paired with starts by index; the first entry started is test.main, which is checked
        // against Z4UWScreenViewer.
        Class<?>[] viewers = {Z4UWScreenViewer.class, Z4OWScreenViewer.class, Z4OWPaste.class, UWSpriteViewer.class};
        for (int i = 0; i < starts.length; i++) {
            // The helper waits for the chooser that the next start opens and cancels it.
            Gui.choose(null);
            starts[i].run();
            Class<?> viewer = viewers[i];
            assertFalse(Gui.onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> viewer.isInstance(w) && w.isShowing())),
                viewer.getSimpleName());
        }
    }
}
