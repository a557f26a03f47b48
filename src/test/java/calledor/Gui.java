/*
 * Shared helpers for the window tests. Every component access goes through onEdt, which runs a
 * call on the Swing event thread and rethrows its exception in the test thread. waitFor repeats
 * such a probe until it returns non-null. choose has to be called before the action that opens a
 * file dialog, because its own thread waits for the dialog to show and then answers it.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helpers for the windows: made-up image files, answering a file dialog, finding components
 * and comparing images.
 */
class Gui {

    static File romFile(String suffix, byte[] rom) throws IOException {
        File f = File.createTempFile("sample", suffix);
        // Deleted when the JVM exits; the suffix decides which revision the viewers assume.
        f.deleteOnExit();
        Files.write(f.toPath(), rom);
        return f;
    }

    /**
     * From a helper thread, waits for the next open file dialog, chooses f in it and approves it,
     * or cancels it when f is null.
     */
    static void choose(File f) {
        // A separate thread is needed because the modal dialog blocks the event-thread call that
        // opened it. The thread is a daemon so it never holds the JVM open.
        Thread t = new Thread(() -> {
            try {
                JFileChooser fc = waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        // Matches any showing window that contains a file chooser; hidden windows
                        // from earlier tests are skipped.
                        JFileChooser found = w.isShowing() ? find(w, JFileChooser.class, c -> true) : null;
                        if (found != null) {
                            return found;
                        }
                    }
                    return null;
                });
                SwingUtilities.invokeAndWait(() -> {
                    if (f == null) {
                        fc.cancelSelection();
                    } else {
                        fc.setSelectedFile(f);
                        fc.approveSelection();
                    }
                });
            } catch (Exception e) {
                // A failure here is only printed, not thrown into the test.
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static <T> T waitFor(Callable<T> probe) throws Exception {
        // 400 tries, 50 ms apart, give the 20 s named in the failure message, plus the time each
        // probe takes.
        for (int i = 0; i < 400; i++) {
            T t = onEdt(probe);
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        fail("waited 20 s in vain");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    /**
     * Must be called off the event thread, since invokeAndWait throws an Error when called on it.
     * A checked exception from call is caught inside and rethrown here unchanged.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                out.set(call.call());
            } catch (Exception e) {
                err.set(e);
            }
        });
        if (err.get() != null) {
            throw err.get();
        }
        return out.get();
    }

    /**
     * Searches depth-first in component order, checking each component before its children, and
     * returns the first match or null when none matches.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            return null;
        });
    }

    static void click(Container root, String text) throws Exception {
        onEdt(() -> {
            // Throws NullPointerException when no button has that text.
            find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick();
            return null;
        });
    }

    /**
     * The image of the first label that shows one.
     */
    static BufferedImage shown(Container root) throws Exception {
        return onEdt(() -> {
            Icon icon = find(root, JLabel.class, l -> l.getIcon() != null).getIcon();
            // Holds only for labels whose icon is an ImageIcon over a BufferedImage, as
            // CalleDorView sets them; any other icon throws ClassCastException.
            return (BufferedImage) ((ImageIcon) icon).getImage();
        });
    }

    static void assertSameImage(BufferedImage expected, BufferedImage actual) {
        // Sizes are compared first, so the pixel loop never reads outside actual. It scans row by
        // row and stops at the first differing ARGB value.
        assertEquals(expected.getWidth(), actual.getWidth(), "width");
        assertEquals(expected.getHeight(), actual.getHeight(), "height");
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                if (expected.getRGB(x, y) != actual.getRGB(x, y)) {
                    fail("pixel (" + x + ", " + y + ") differs");
                }
            }
        }
    }
}
