package calledor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/**
 * Builds a made-up 1 MiB cartridge image for the tests and for trying the programs: every byte
 * of the tables is seeded noise, the tile banks of both revisions hold 8x8 tiles of one shade
 * with a contrasting top and left edge and a diagonal (shades vary by tile), and the screen
 * records sit where the parsers read them. Every record is RECORD bytes long:
 * anim, template/back, a single object (position, tile), a horizontal run (0x8n, position, tile),
 * a vertical run (0xCn, position, tile), a warp (0xEn, map, screen, x, y) and the 0xFE end.
 * Run as a program it writes the image: java src/test/java/calledor/SampleRom.java sample.gb
 */
public class SampleRom {

    public static final int RECORD = 16;
    public static final int OW1 = 0x24200, UW1 = 0x28200, CD = 0x2BBB7, UW2 = 0x2C200, OW2 = 0x68000;

    public static byte[] build() {
        byte[] rom = new byte[0x100000];
        new Random(4).nextBytes(rom);
        // The set table of the colour revision sits where both the engine and the viewer read it.
        rom[0x84] = 0x14;
        tiles(rom, 0x2FE00, 0x54000);
        tiles(rom, 0xAFE00, 0xD7000);
        // The older renderer maps colour dungeon screens through this table.
        for (int i = 0; i < 22; i++) {
            rom[0x504E0 + i] = (byte) i;
        }
        // Record counts: overworld 132 + 129; map 1 has 256 slots, two shared and one record
        // skipped; map 2 has 255 slots with eleven shared; the colour dungeon has 22.
        records(rom, OW1, 132);
        records(rom, UW1, 255);
        records(rom, CD, 22);
        records(rom, UW2, 244);
        records(rom, OW2, 129);
        return rom;
    }

    private static void records(byte[] rom, int place, int count) {
        for (int i = 0; i < count; i++, place += RECORD) {
            int[] r = {i % 17, (i % 16) << 4 | (i * 5) % 16,
                (i % 8) << 4 | i % 10, (i * 37 + 11) & 0xFF,
                0x81 + i % 4, ((i + 3) % 8) << 4 | i % 6, (i * 13 + 5) & 0xFF,
                0xC1 + i % 3, (i % 5) << 4 | (i + 4) % 10, (i * 29 + 3) & 0xFF,
                0xE0 + i % 15, i % 3, i & 0xFF, 0x18 + i % 0x80, 0x20 + i % 0x60,
                0xFE};
            for (int j = 0; j < RECORD; j++) {
                rom[place + j] = (byte) r[j];
            }
        }
    }

    private static void tiles(byte[] rom, int from, int to) {
        for (int k = from / 16; k < to / 16; k++) {
            for (int j = 0; j < 8; j++) {
                int low = 0, high = 0;
                for (int c = 0; c < 8; c++) {
                    int shade = c == 0 || j == 0 ? (k + 2) % 4 : c == j ? (k / 4 + k / 16 + k / 256) % 4 : k % 4;
                    low |= (shade & 1) << (7 - c);
                    high |= (shade >> 1) << (7 - c);
                }
                rom[k * 16 + j * 2] = (byte) low;
                rom[k * 16 + j * 2 + 1] = (byte) high;
            }
        }
    }

    public static File write(File f) throws IOException {
        Files.write(f.toPath(), build());
        return f;
    }

    public static void main(String[] args) throws IOException {
        write(new File(args.length > 0 ? args[0] : "sample.gb"));
    }
}
