/*
 * For .gb and .gbc files in turn, opens the standalone overworld viewer and checks screen 0, the
 * step to screen 1 and Code Build against a screen object built on the same bytes. The lower-case
 * .gbc suffix is expected to select dx.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class Z4OWScreenViewerTest {

    @Test
    void testDrawsStepsAndCodeBuildsBothRevisions() throws Exception {
        byte[] rom = SampleRom.build();
        for (String suffix : new String[] {".gb", ".gbc"}) {
            Gui.choose(Gui.romFile(suffix, rom));
            Z4OWScreenViewer.main(new String[0]);
            Z4OWScreenViewer v = Gui.window(Z4OWScreenViewer.class);
            try {
                Z4OWScreen ow = new Z4OWScreen(rom, new Z4TileReader(rom), suffix.equals(".gbc"));
                Gui.assertSameImage(ow.getScreen(0), Gui.shown(v));
                Gui.click(v, ">");
                assertEquals("1", Gui.find(v, JTextField.class, t -> true).getText());
                Gui.assertSameImage(ow.getScreen(1), Gui.shown(v));
                Gui.click(v, "Code Build");
                Gui.assertSameImage(ow.enlarge(ow.getArScreen(1), 2), Gui.shown(v));
            } finally {
                // Disposed before the next suffix, so Gui.window finds the new viewer and not this
                // one.
                v.dispose();
            }
        }
    }
}
