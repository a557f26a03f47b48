package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class Z4UWScreenViewerTest {

    @Test
    void testStartsOnScreenE6OfMap1AndSteps() throws Exception {
        byte[] rom = SampleRom.build();
        Gui.choose(Gui.romFile(".gb", rom));
        test.main(new String[0]);
        Z4UWScreenViewer v = Gui.window(Z4UWScreenViewer.class);
        try {
            Z4UWScreen uw = new Z4UWScreen(rom, new Z4TileReader(rom), false);
            JTextField name = Gui.find(v, JTextField.class, t -> true);
            assertEquals("e6", name.getText());
            Gui.assertSameImage(uw.getScreen(1, 5, 0xE6), Gui.shown(v));
            Gui.click(v, ">");
            assertEquals("e7", name.getText());
            Gui.assertSameImage(uw.getScreen(1, 5, 0xE7), Gui.shown(v));
        } finally {
            v.dispose();
        }
    }
}
