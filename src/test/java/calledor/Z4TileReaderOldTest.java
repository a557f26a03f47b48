/*
 * Loads a ROM from a temporary .gb file through Z4TileReaderOld by path and checks that it decodes
 * tile 0 the same way Z4TileReader does on the same bytes. It then checks that a missing path
 * raises FileNotFoundException from both openROM and the constructor.
 */
package calledor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

class Z4TileReaderOldTest {

    @Test
    void testOpenRomReadsThePathAndRefusesAMissingOne() throws Exception {
        byte[] rom = Z4TileReaderTest.rom();
        Z4TileReaderOld t = new Z4TileReaderOld(Gui.romFile(".gb", rom).getPath());
        assertArrayEquals(rom, t.getROM());
        assertArrayEquals(Z4TileReaderTest.row0(new Z4TileReader(rom).getTile(0)), Z4TileReaderTest.row0(t.getTile(0)));
        byte[] read = t.getROM();
        String missing = new File("/no/such/folder/x.gb").getPath();
        assertThrows(FileNotFoundException.class, () -> t.openROM(missing));
        // A failed openROM must leave the very same array in place, not just an array with equal
        // bytes.
        assertSame(read, t.getROM());
        assertThrows(FileNotFoundException.class, () -> new Z4TileReaderOld(missing));
    }
}
