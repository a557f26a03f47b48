/*
 * Reads the screen records of two underworld maps and of a 22-screen CD set out of ROM data into
 * Z4Screen objects, then paints any one of them as a grid of 10 by 8 cells of 16 pixels. The
 * constructor fixes ROM offsets for the chosen revision in setConstants and parses all three
 * tables once. getScreen and getScreenSmall then set the map and submap fields, which drawScreen,
 * drawTile and drawSmallTile read while choosing graphics banks. Each cell is four 8x8 tiles whose
 * codes come from a per-cell table, and each code becomes an address passed to the shared tile
 * reader. Drawing map 3 swaps several base-address fields and restores them afterwards, so these
 * fields are shared state that every draw depends on.
 */
package calledor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

public class Z4UWScreen {

    /**
     * Static, so constructing another instance replaces the reader and ROM for every existing
     * instance as well.
     */
    private static Z4TileReader tiles;
    private static byte[] rom;
    /**
     * createScreensArray replaces both with 256-slot arrays; for map 2 only indices 0 to 254 are
     * filled.
     */
    private Z4Screen[] UW1screens, UW2screens;
    private Z4Screen[] CDscreens;
    /**
     * map selects the table: 2 is UW2screens, 3 is CDscreens, and any other value is UW1screens.
     * curr numbers the warp entries within the screen being parsed.
     */
    private int map, curr, submap;
    private boolean isDX;
    /**
     * Set numbers that drawScreen loads before drawing and drawSmallTile reads; each unit adds 256
     * bytes to its bank's base.
     */
    private int fSet;
    private int sSet;
    private int wSet;
    private int bSet;
    /**
     * Maps a screen's getAnim value to an animated bank, e.g. value 8 gives bank 6, so ANIM +
     * 0x600.
     */
    private int[] animAr;
    /**
     * The DEF fields are ROM offsets of lookup tables, and the rest are graphics base addresses;
     * setConstants fills them, and the map 3 paths overwrite some of them during a draw.
     */
    private int UW1SPECDEF;
    private int UW2SPECDEF;
    private int FLOORDEF;
    private int WALLDEF;
    private int NORMDEF;
    private int BLOCKDEF;
    private int SPEC;
    private int FLOOR;
    private int WALL;
    private int ANIM;
    private int NORM;
    private int BLOCK;
    /**
     * The CD addresses are set once in the constructor and are the same for both revisions.
     */
    private int CDSPEC;
    private int CDSPECDEF;
    private int CDFLOOR;
    private int CDWALL;
    private int CDBLOCK;
    private int CDNORMDEF;
    private int CDANIM;
    
    /**
     * The lengthy and pointless machine that is the Zelda 4 dungeon renderer.
     * @param romData ROM data.
     * @param tileReader The Z4TileReader that the entire program is using.
     * @param dx Boolean whether the file is a USA revision or DX revision
     */
    public Z4UWScreen(byte[] romData, Z4TileReader tileReader, boolean dx){
        
        isDX = dx;
        animAr = new int[]{0,0,1,2,3,4,5,3,6,7,8,0,9,11,12,10,13};
        CDSPEC = 0xd6200;
        CDSPECDEF = 0x830b3;
        CDFLOOR = 0xd5f00;
        CDWALL = 0xb4800;
        CDBLOCK = 0xd5200;
        CDNORMDEF = 0x20760;
        CDANIM = 0xd6100;        
        UW1screens = new Z4Screen[256];
        UW2screens = new Z4Screen[255];
        CDscreens = new Z4Screen[22];
        tiles = tileReader;
        rom = romData;
        map = 0;
        submap = 0;
        // setConstants needs isDX, and all three parses need rom, so those assignments must come
        // first.
        setConstants();
        createScreensArray(1);
        createScreensArray(2);
        createColorDungeonArray();
        
    }
    
    /**
     * Chooses the DX or USA layout. The six graphics bases differ by exactly 0x80000 between the
     * two, e.g. SPEC 0xb5000 against 0x35000. drawScreen calls this again to undo the map 3
     * overrides.
     */
    private void setConstants(){
        
        if(isDX){
            UW1SPECDEF = 0x82eb3;
            UW2SPECDEF = 0x82fb3;
            FLOORDEF = 0x80589;
            WALLDEF = 0x805a9;
            NORMDEF = 0x203b0;
            BLOCKDEF = 0x805ca;
            SPEC = 0xb5000;
            FLOOR = 0xaff00;
            WALL = 0xafe00;
            ANIM = 0xb2a00;
            NORM = 0xb3e00;
            BLOCK = 0xc3100;
        } else {
            UW1SPECDEF = 0x20040;
            UW2SPECDEF = 0x20140;
            FLOORDEF = 0x07F64;
            WALLDEF = 0x07F84;
            NORMDEF = 0x20d60;
            BLOCKDEF = 0x07FA4;
            SPEC = 0x35000;
            FLOOR = 0x2FF00;
            WALL = 0x2FE00;
            ANIM = 0x32a00;
            NORM = 0x33e00;
            BLOCK = 0x43100;
        }
        
    }
    
    /**
     * Builds the color dungeon array.
     */
    private void createColorDungeonArray() {

        // Records lie back to back: a two-byte header, then variable-length entries ending in
        // 0xFE.
        int place = 0x2BBB7;

        for (int i = 0; i < 22; i++) {
            // The entry loop stops on the 0xFE of the previous record without passing it, so that
            // byte is stepped over here before the next header is read.
            if (toUS(rom[place]) == 254) {
                place++;
            }
            CDscreens[i] = new Z4Screen(rom[place], rom[place + 1], Z4Screen.UW);
            CDscreens[i].setStart(place);
            place += 2;
            // Resets the warp index so each screen numbers its warps from 0.
            curr = 0;
            int look = toUS(rom[place]);

            while (look != 254) {

                // The first byte fixes the entry length: 0x80-0x8F and 0xC0-0xCF take three bytes,
                // 0xE0-0xEE are five-byte warps, and all others take two. A wrong length would
                // misalign every later record.
                if (look > 0x7f && look < 0x90
                    || look > 0xbf && look < 0xd0) {
                    CDscreens[i].build(rom[place],
                                       rom[place + 1],
                                       rom[place + 2]);
                    place += 3;
                } else if (look > 0xdf && look < 0xef) {
                    CDscreens[i].setWarp(curr,
                                         rom[place],
                                         rom[place + 1],
                                         rom[place + 2],
                                         rom[place + 3],
                                         rom[place + 4]);
                    curr++;
                    place += 5;
                } else {
                    CDscreens[i].build(rom[place],
                                       rom[place + 1]);
                    place += 2;
                }
                look = toUS(rom[place]);
            }

        }

    }

    /**
     * Reads the screens of the given underworld map from the ROM.
     *
     * @param m Map number (1 or 2).
     */
    private void createScreensArray(int m) {

        int place;
        
        // These start addresses are used for both revisions and are not taken from setConstants.
        if(m == 1)
            place = 0x28200;
        else
            place = 0x2C200;
        
        Z4Screen[] screens = new Z4Screen[256];

        // m = 1 gives 256 passes and m = 2 gives 255. The loop's place++ steps over the 0xFE that
        // ends each parsed record, so the next pass starts on a header.
        for (int i = 0; i < 257-m; i++, place++) {

            if(m == 1)
                switch(i){
                    // These slots share the previous Z4Screen object instead of reading a record,
                    // e.g. 127 reuses 126.
                    case 127:
                    case 238:
                        screens[i] = screens[i-1];
                        break;
                    // Screen 245 skips a whole record: it passes that record's header and walks
                    // its entries up to the 0xFE, and the parse below then reads the record after
                    // it.
                    case 245:
                        place = place + 2;
                        int look = toUS(rom[place]);

                        while (look != 254) {

                            if (look > 0x7f && look < 0x90
                                || look > 0xbf && look < 0xd0) {
                                place += 3;
                            } else if (look > 0xdf && look < 0xef) {
                                place += 5;
                            } else {
                                place += 2;
                            }
                            look = toUS(rom[place]);
                        }                        
                }
            
            if(m == 1){
                if(screens[i] != null){
                    // A reused slot consumes no ROM bytes; place-- cancels the loop's place++, so
                    // the next slot starts where this one would have.
                    place--;
                    continue;
                }
            }
            if(m == 2){
                switch(i){
                    case 1:
                    case 52:
                    case 55:
                    case 109:
                    case 110:
                    case 111:
                    case 120:
                    case 121:
                    case 122:
                    case 159:
                        screens[i] = screens[i-1];
                        break;
                    case 118:
                        // Slot 118 reuses screen 112.
                        screens[i] = screens[i-6];
                }
                if(screens[i] != null){
                    place--;
                    continue;
                }
            }
            // After the screen 245 skip, place sits on the 0xFE of the skipped record, and this
            // moves past it.
            if (toUS(rom[place]) == 254) {
                place++;
            }

            screens[i] = new Z4Screen(rom[place], rom[place + 1], Z4Screen.UW);
            screens[i].setStart(place);
            place += 2;
            curr = 0;
            int look = toUS(rom[place]);

            while (look != 254) {

                if (look > 0x7f && look < 0x90
                    || look > 0xbf && look < 0xd0) {
                    screens[i].build(rom[place],
                                     rom[place + 1],
                                     rom[place + 2]);
                    place += 3;
                } else if (look > 0xdf && look < 0xef) {
                    screens[i].setWarp(curr,
                                       rom[place],
                                       rom[place + 1],
                                       rom[place + 2],
                                       rom[place + 3],
                                       rom[place + 4]);
                    curr++;
                    place += 5;
                } else {
                    screens[i].build(rom[place],
                                     rom[place + 1]);
                    place += 2;
                }
                look = toUS(rom[place]);
            }

        }

        if(m == 1)
            UW1screens = screens;
        else
            UW2screens = screens;
        
    }

    /**
     * Uses the map field, which is the map of the last getScreen or getScreenSmall call, or 0
     * before any call.
     */
    public void printScreenAr(int j) {

        for (int i = 0; i < 8; i++) {
            if (map == 2) {
                System.out.println(Arrays.toString(UW2screens[j].getScreenData()[i]));
            } else if(map == 3){
                System.out.println(Arrays.toString(CDscreens[j].getScreenData()[i]));
            } else {
                System.out.println(Arrays.toString(UW1screens[j].getScreenData()[i]));
            }
        }

    }

    /**
     * Sets the map and submap fields that every draw step reads, then doubles the 160x128 screen
     * to 320x256.
     */
    public BufferedImage getScreen(int m, int sm, int scr){
        
        map = m;
        submap = sm;
        return enlarge(drawScreen(scr), 2);
    }

    /**
     * Takes the map as an argument and leaves the map field unchanged, unlike the draw methods.
     */
    public Z4Screen getScreenRef(int m, int scr){
        
        if(m == 2)
            return UW2screens[scr];
        if(m == 3)
            return CDscreens[scr];
        return UW1screens[scr];
    }

    public BufferedImage getScreenSmall(int m, int sm, int scr){
        
        map = m;
        submap = sm;
        return drawScreen(scr);
    }
    
    /**
     * Draws the tile at the given code for the given screen.
     *
     * @param scr Screen code to check.
     * @param spr Sprite to draw.
     * @return Sprite loaded as a buffered image.
     */
    private BufferedImage drawTile(int scr, int spr) {

        // Quadrant i is placed at ((i % 2) * 8, (i / 2) * 8): 0 is top left, 1 top right, 2 bottom
        // left, 3 bottom right. The four codes sit at NORMDEF + spr * 4 + i, so spr 0x21 reads
        // NORMDEF + 0x84 to 0x87.
        BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        int tile;

        // Case order matters: 0x56 and 0x57 fall through into default unless screen 0x13 of map 3
        // is being drawn, and the cases after default are still reached by their own labels.
        switch (spr) {
            case 0x56:
            case 0x57:{
                if(map == 3 && scr == 0x13){
                    // ANIM holds the CD bank only while these four tiles are drawn. The fixed
                    // value assigned afterwards is replaced by the revision's own value when
                    // setConstants runs at the end of drawScreen.
                    ANIM = CDANIM;
                    for (int i = 0; i < 4; i++) {
                        tile = toUS(rom[NORMDEF + spr * 4 + i]);
                        drawSmallTile(scr, tile, i, g);
                    }
                    ANIM = 0xb2a00;
                    break;
                }
            }
            default:
                for (int i = 0; i < 4; i++) {
                    tile = toUS(rom[NORMDEF + spr * 4 + i]);
                    drawSmallTile(scr, tile, i, g);
                }
                break;
            case 0xa0:
            case 0xa1:
                // On DX the right column is drawn mirrored through drawTileHorizFlip.
                if (isDX) {
                    drawTileHorizFlip(scr, spr, g);
                } else {
                    for (int i = 0; i < 4; i++) {
                        tile = toUS(rom[NORMDEF + spr * 4 + i]);
                        drawSmallTile(scr, tile, i, g);
                    }
                }
                break;
            case 0xcf:
            case 0xd0:
            case 0xd1:
            case 0xd2:
                for (int i = 0; i < 4; i++) {
                    // The same tile fills all four quadrants from an address fixed for both
                    // revisions, e.g. spr 0xcf gives 0x307f0 - 3 * 16 = 0x307c0.
                    g.drawImage(tiles.getTile(0x307f0 - ((0xd2 - spr) * 16)), (i % 2) * 8, (i / 2) * 8, null);
                }
                break;
        }
        g.dispose();
        return bi;
    }

    /**
     * Draws a singular tile to the spot given in the graphics object.
     *
     * @param scr Screen code.
     * @param tile Tile hex code which refers to the area's graphics.
     * @param i Location in sprite.
     * @param g Graphics object the tile is drawn to.
     */
    private void drawSmallTile(int scr, int tile, int i, Graphics g) {

        // The code range picks the bank: below 0x10 special, 0x10-0x1F floor, 0x20-0x3F wall,
        // 0x6C-0x6F animated, above 0xEF block, and any other code NORM with no set offset. Each
        // set is 256 bytes and each code adds 16, so floor code 0x12 with fSet 2 and FLOOR 0x2FF00
        // gives 0x2FF00 + 0x200 + 0x120 = 0x30220.
        if (tile < 0x10) {
            switch (map) {
                case 2:
                    if (UW2screens[scr].hasCSBlocks()) {
                        // When the screen reports CS blocks, codes 4 to 0xB come from set 14
                        // (offset 0xe00) instead of sSet.
                        if (tile > 3 && tile < 0xC) {
                            g.drawImage(tiles.getTile(SPEC + 0xe00 + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        } else {
                            g.drawImage(tiles.getTile(SPEC + (sSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        }
                    } else {
                        g.drawImage(tiles.getTile(SPEC + (sSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    }
                    break;
                case 3:
                    if (tile > 3 && tile < 0xC && CDscreens[scr].hasCSBlocks()) {
                        g.drawImage(tiles.getTile(SPEC + 0xe00 + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    } else if(scr == 18){
                        g.drawImage(tiles.getTile(SPEC + (rom[CDSPECDEF + scr] * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    } else if(rom[CDSPECDEF + scr] == 0){
                        g.drawImage(tiles.getTile(SPEC + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);                        
                    } else {
                        g.drawImage(tiles.getTile(CDSPEC + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    }
                    break;
                default:
                    if (UW1screens[scr].hasCSBlocks()) {
                        if (tile > 3 && tile < 0xC) {
                            g.drawImage(tiles.getTile(SPEC + 0xe00 + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        } else {
                            g.drawImage(tiles.getTile(SPEC + (sSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        }
                    } else {
                        g.drawImage(tiles.getTile(SPEC + (sSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    }
                    break;
            }
        } else if (tile < 0x20) {
            g.drawImage(tiles.getTile(FLOOR + (fSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
        } else if (tile < 0x40) {
            g.drawImage(tiles.getTile(WALL + (wSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
        } else if (tile > 0x6b && tile < 0x70) {
                // Animated codes are counted from 0 inside the bank, so code 0x6E lands at ANIM +
                // set * 256 + 0x20.
                switch(map){
                    case 0:
                    case 1:
                        g.drawImage(tiles.getTile(ANIM + (animAr[UW1screens[scr].getAnim()] * 256) + ((tile - 0x6c) * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        break;
                    case 2:
                        g.drawImage(tiles.getTile(ANIM + (animAr[UW2screens[scr].getAnim()] * 256) + ((tile - 0x6c) * 16)), (i % 2) * 8, (i / 2) * 8, null);
                        break;
                    case 3:
                        g.drawImage(tiles.getTile(ANIM + (animAr[CDscreens[scr].getAnim()] * 256) + ((tile - 0x6c) * 16)), (i % 2) * 8, (i / 2) * 8, null);
                    default:
                        break;
                }
        } else if (tile > 0xef) {
            // The code is not rebased here, so 0xF0 lands 0xF00 bytes past the start of the set.
            g.drawImage(tiles.getTile(BLOCK + (bSet * 256) + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
        } else {
            g.drawImage(tiles.getTile(NORM + (tile * 16)), (i % 2) * 8, (i / 2) * 8, null);
        }    
        
    }
    
    private BufferedImage drawCDTile(int scr, int spr){
        
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        int tile;
        
        for(int i = 0; i < 4; i++){
            // Codes for this variant start at spr 0x58, four per cell, e.g. spr 0x5A reads 0x208C8
            // to 0x208CB.
            tile = toUS(rom[0x208C0 + (spr-0x58)*4 + i]);
            drawSmallTile(scr, tile, i, g);
        }
        
        g.dispose();
        return bi;
        
    }
    
    /**
     * Creates the screen image.
     *
     * @param scr Screen code.
     * @return BufferedImage of the screen.
     */
    private BufferedImage drawScreen(int scr) {

        // 10 columns by 8 rows of 16-pixel cells; screen data is indexed [y][x].
        BufferedImage bi = new BufferedImage(160, 128, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        
        // Maps 0 and 1 read the special set from UW1SPECDEF and maps 2 and 3 from UW2SPECDEF,
        // indexed by screen, while the floor, wall and block sets are indexed by submap. All four
        // must be loaded before drawTile runs.
        if (map < 2) {
            sSet = toUS(rom[UW1SPECDEF + scr]);
        } else {
            sSet = toUS(rom[UW2SPECDEF + scr]);
        }
        
        fSet = toUS(rom[FLOORDEF + submap]);
        wSet = toUS(rom[WALLDEF + submap]);
        bSet = toUS(rom[BLOCKDEF + submap]);
        
       if (map == 2) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++) {
                    g.drawImage(drawTile(scr, UW2screens[scr].getScreenData()[y][x]), x * 16, y * 16, null);
                }
            }
        } else if(map == 3){
            // Map 3 forces set 0 and points four bases at the CD addresses for this loop only.
            // Without the setConstants call after it, later map 1 or 2 draws would read the CD
            // graphics.
            fSet = 0;
            wSet = 0;
            bSet = 0;
            FLOOR = CDFLOOR;
            WALL = CDWALL;
            BLOCK = CDBLOCK;
            NORMDEF = CDNORMDEF;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++){
                    g.drawImage(drawTile(scr, CDscreens[scr].getScreenData()[y][x]), x * 16, y * 16, null);
                }
            }
            setConstants();
        } else {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++) {
                    g.drawImage(drawTile(scr, UW1screens[scr].getScreenData()[y][x]), x * 16, y * 16, null);
                }
            }
        } 

        g.dispose();
        return bi;
    }

    /**
     * Takes given byte and converts it into an unsigned value for ease of use
     * elsewhere.
     *
     * @param i Byte to convert.
     * @return Alleged byte as an unsigned int.
     */
    private int toUS(int i) {

        // A byte widened to int keeps its sign, so 0xFE arrives as -2 and becomes 254, which the
        // terminator checks compare against.
        if (i < 0) {
            return (i + 256);
        }
        return i;

    }

    public BufferedImage enlarge(BufferedImage image, int n) {
        // Each source pixel fills an n by n block, so n = 2 turns 160x128 into 320x256.
        int w = n*image.getWidth();
        int h = n*image.getHeight();
        BufferedImage enlargedImage = new BufferedImage(w, h, image.getType());
        // Nearest neighbour: target (j, i) copies source (j / n, i / n), so with n = 2 target
        // columns 4 and 5 both copy column 2.
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                enlargedImage.setRGB(j, i, image.getRGB(j/n, i/n));
            }
        }
        return enlargedImage;
    }
    
    public BufferedImage reverseX(BufferedImage image) {
        int h = image.getHeight();
        int w = image.getWidth();
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Column j moves to w - j - 1, so in an 8-wide tile column 0 lands on 7.
                reversedImage.setRGB((w-j-1), i, image.getRGB(j, i));
            }
        }
        return reversedImage;
    }
    
/**
 * Only the right column (i = 1 and 3) is mirrored, and it is read straight from NORM + code * 16
 * without the bank choice in drawSmallTile; the left column goes through drawSmallTile as usual.
 */
private void drawTileHorizFlip(int scr, int spr, Graphics g) {
        int tile;
        for (int i = 0; i < 4; i++) {
            tile = toUS(rom[NORMDEF + spr * 4 + i]);
            if (i%2 == 1) {
                g.drawImage(reverseX(tiles.getTile(NORM + (tile * 16))), (i % 2) * 8, (i / 2) * 8, null);
            } else {
                drawSmallTile(scr, tile, i, g);
            }
        }
    }
    
}
