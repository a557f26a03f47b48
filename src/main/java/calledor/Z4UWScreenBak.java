/*
 * Parses screen layouts from the byte array into three Z4Screen arrays (UW1screens, UW2screens and
 * CDscreens) when the object is built, then renders one chosen screen as a 10 by 8 grid of 32x32
 * blocks, each block made of four 8x8 tiles fetched through Z4TileReader and doubled in size.
 * getScreen and getScreenSmall store map and submap in fields. drawScreen then loads the tile-set
 * fields sSet, fSet, wSet and bSet, which drawTile and drawSmallTile read while drawing. The isDX
 * flag picks which set of offsets setConstants loads. highlightTile, enlarge and reverseX are
 * pixel helpers that work on finished images.
 */
package calledor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

public class Z4UWScreenBak {

    /**
     * Static, so every instance shares the same reader and byte array, and each new instance
     * replaces them for all.
     */
    private static Z4TileReader tiles;
    private static byte[] rom;
    /**
     * These starting arrays are replaced by the 256-slot arrays that createScreensArray builds.
     */
    private Z4Screen[] UW1screens = new Z4Screen[256];
    private Z4Screen[] UW2screens = new Z4Screen[255];
    private Z4Screen [] CDscreens = new Z4Screen[22];

    /**
     * drawScreen reads map as follows: 2 selects UW2screens, 3 selects CDscreens, and any other
     * value selects UW1screens. The four set fields are reloaded on every drawScreen call.
     */
    private int map, submap, fSet, sSet, wSet, bSet;
    private boolean isDX;
    /**
     * Maps a screen's getAnim() value to a 256-byte block in the ANIM region. For example, anim 7
     * gives 3, which means ANIM+768. Only anim values 0 to 16 have an entry.
     */
    private int [] animAr = new int [] {0,0,1,2,3,4,5,3,6,7,8,0,9,11,12,10,13};
    /**
     * Set by setConstants. While a map 3 screen is drawn, FLOOR, WALL, BLOCK and NORMDEF
     * temporarily hold the CD values instead.
     */
    private int UW1SPECDEF, UW2SPECDEF, FLOORDEF, WALLDEF, NORMDEF, BLOCKDEF, SPEC, FLOOR, WALL, ANIM, NORM, BLOCK;
    /**
     * The CD offsets are the same whether or not isDX is set.
     */
    private int CDSPEC = 0xD6200;
    private int CDFLOOR = 0xD5F00;
    private int CDWALL = 0xB4800;
    private int CDBLOCK = 0xD6100;
    private int CDNORMDEF = 0x20760;
    
    public Z4UWScreenBak(byte[] romData, Z4TileReader tileReader, boolean dx){
        isDX = dx;
        tiles = tileReader;
        rom = romData;
        map = 0;
        submap = 0;
        // Must run before any drawing, because the drawing methods read every offset it sets.
        setConstants();
        createScreensArray(1);
        createScreensArray(2);
        createColorDungeonArray();
    }

    /**
     * Also called at the end of a map 3 draw, to restore the offsets that drawScreen overwrote.
     */
    private void setConstants(){
        if (isDX){
            UW1SPECDEF = 0x82EB3;
            UW2SPECDEF = 0x82FB3;
            FLOORDEF = 0x80589;
            WALLDEF = 0x805A9;
            NORMDEF = 0x203B0;
            BLOCKDEF = 0x805CA;
            SPEC = 0xB5000;
            FLOOR = 0xAFF00;
            WALL = 0xAFE00;
            ANIM = 0xB2A00;
            NORM = 0xB3E00;
            BLOCK = 0xC3100;
        }else {
            UW1SPECDEF = 0x20040;
            UW2SPECDEF = 0x20140;
            FLOORDEF = 0x7F64;
            WALLDEF = 0x7F84;
            NORMDEF = 0x20D60;
            BLOCKDEF = 0x7FA4;
            SPEC = 0x35000;
            FLOOR = 0x2FF00;
            WALL = 0x2FE00;
            ANIM = 0x32A00;
            NORM = 0x33E00;
            BLOCK = 0x43100;
        }
    }

    /**
     * Reads 22 records one after another, starting at 0x2BBB7. Each record has two header bytes,
     * then objects, then a 0xFE terminator. The first byte of an object sets its length: 0x80-0x8F
     * or 0xC0-0xCF means 3 bytes, 0xE0-0xEE means a 5-byte warp, and anything else means 2 bytes.
     */
    private void createColorDungeonArray(){
        int place = 0x2BBB7;
        for (int i=0;i<22;i++){
            // The previous record's inner loop stops with place on its 0xFE terminator, and this
            // step moves past it.
            if (toUS(rom[place])==0xFE)
                place++;
            CDscreens[i] = new Z4Screen(rom[place], rom[place+1], Z4Screen.UW);
            CDscreens[i].setStart(place);
            place += 2;

            // There is no bounds check, so the loop stops only when it reaches a 0xFE byte.
            for (int look = toUS(rom[place]);look!=0xFE;look = toUS(rom[place])){
                if ((look > 0x7F && look < 0x90) || (look > 0xBF && look < 0xD0)){
                    CDscreens[i].build(rom[place], rom[place+1], rom[place+2]);
                    place += 3;
                } else if (look > 0xDF && look < 0xEF){
                    CDscreens[i].setWarp(rom[place], rom[place+1], rom[place+2], rom[place+3], rom[place+4]);
                    place += 5;
                } else {
                    CDscreens[i].build(rom[place], rom[place+1]);
                    place += 2;
                }
            }
        }

        }


    /**
     * m=1 parses 256 screens from 0x28200. m=2 parses 255 screens from 0x2C200, which leaves slot
     * 255 null. Some listed indices take the same Z4Screen object as an earlier slot and consume
     * no bytes.
     */
    private void createScreensArray(int m){
        int place;   // UW1 DATA 0x28200 UW2 DATA 0x2C200
        if (m == 1)
            place = 0x28200;
        else
            place = 0x2C200;
        Z4Screen [] screens = new Z4Screen[256];
        int i = 0;

            // The bound 257-m gives 256 iterations for m=1 and 255 for m=2.
            while (i < (257-m)){
              // A break out of this labelled block jumps straight to the i++ and place++ that
              // follow it.
              parse: {

                if (m == 1){
                     switch (i){
                         case 127:
                             screens[i] = screens[i-1];
                             break;
                         case 238:
                             screens[i] = screens[i-1];
                             break;
                         case 245:
                             // Skips one whole record: the header, then its objects up to 0xFE.
                             // Slot 245 stays null, so the normal parse below skips that 0xFE and
                             // fills slot 245 from the record that follows.
                             place += 2;
                             for (int look = toUS(rom[place]);look!=0xFE;look = toUS(rom[place])){
                               if ((look > 0x7F && look < 0x90) || (look > 0xBF && look < 0xD0)){
                                   place += 3;
                               } else if (look > 0xDF && look < 0xEF){
                                   place += 5;
                               } else {
                                   place += 2;
                               }
                            }
                            break;
                     }
                     if (screens[i] != null){
                         // Cancels the place++ at the end of the loop, so a shared slot leaves
                         // place where it was.
                         place--;
                         break parse;
                     }
                }

                if (m == 2){
                    switch (i){
                        case 1:
                            screens[i] = screens[i-1];
                            break;
                        case 52:
                            screens[i] = screens[i-1];
                            break;
                        case 55:
                            screens[i] = screens[i-1];
                            break;
                        case 109:
                            screens[i] = screens[i-1];
                            break;
                        case 110:
                            screens[i] = screens[i-1];
                            break;
                        case 111:
                            screens[i] = screens[i-1];
                            break;
                        case 118:
                            // Slot 118 shares screen 112, not the slot just before it.
                            screens[i] = screens[i-6];
                            break;
                        case 120:
                            screens[i] = screens[i-1];
                            break;
                        case 121:
                            screens[i] = screens[i-1];
                            break;
                        case 122:
                            screens[i] = screens[i-1];
                            break;
                        case 159:
                            screens[i] = screens[i-1];
                            break;
                    }

                     if (screens[i] != null){
                         place--;
                         break parse;
                     }
                }

                // The place++ at the end of the loop already stepped over the terminator, so this
                // skips one more 0xFE placed between records.
                if (toUS(rom[place])==0xFE)
                    place++;
                screens[i] = new Z4Screen(rom[place], rom[place+1], Z4Screen.UW);
                screens[i].setStart(place);
                place += 2;

                for (int look = toUS(rom[place]);look!=0xFE;look = toUS(rom[place])){
                    if ((look > 0x7F && look < 0x90) || (look > 0xBF && look < 0xD0)){
                        screens[i].build(rom[place], rom[place+1], rom[place+2]);
                        place += 3;
                    } else if (look > 0xDF && look < 0xEF){
                        screens[i].setWarp(rom[place], rom[place+1], rom[place+2], rom[place+3], rom[place+4]);
                        place += 5;
                    } else {
                        screens[i].build(rom[place], rom[place+1]);
                        place += 2;
                    }
                }
              }
                i++;
                // Moves past the 0xFE terminator where the object loop stopped.
                place++;
            }
        if (m == 1)
            UW1screens = screens;
        else
            UW2screens = screens;

    }

    /**
     * Prints the 8 rows of screen j from the array that map selects, using the same choice as
     * drawScreen.
     */
    private void printScreenAr(int j){
        for (int i=0;i <8;i++){
            if (map == 2)
                System.out.println(Arrays.toString(UW2screens[j].getScreenData()[i]));
            else if (map == 3)
                System.out.println(Arrays.toString(CDscreens[j].getScreenData()[i]));
            else
                System.out.println(Arrays.toString(UW1screens[j].getScreenData()[i]));
        }
    }

    /**
     * Returns a 640x512 image: the 320x256 rendering doubled in size.
     */
    public BufferedImage getScreen(int m, int sm, int scr){
        map = m;
        submap = sm;
        return enlarge(drawScreen(scr), 2);
    }
    public BufferedImage getScreenSmall(int m, int sm, int scr){
        map = m;
        submap = sm;
        return drawScreen(scr);
    }

    /**
     * Fills the quadrants in the order top-left, top-right, bottom-left, bottom-right, using
     * (i%2)*16 and (i/2)*16. The four tile indices come from NORMDEF+spr*4, so block 3 reads bytes
     * NORMDEF+12 to NORMDEF+15.
     */
    private BufferedImage drawTile(int scr, int spr){
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        switch (spr){
            case 160: case 161:
                if (isDX)
                    drawTileHorizFlip(scr, spr, g);
                else
                    for (int i=0; i<4; i++){
                        int tile = toUS(rom[NORMDEF + spr*4 + i]);
                        drawSmallTile(scr, tile, i, g);
                    }
                break;
            case 207: case 208: case 209: case 210:
                for (int i=0;i<4;i++){
                    // Draws one tile in all four quadrants, taken from a fixed address. For
                    // example, spr 207 uses 0x307F0-48, which is 0x307C0.
                    g.drawImage(enlarge(tiles.getTile(0x307F0-((210-spr)*16)),2),  (i%2)*16, (i/2)*16, null);
                 }

                break;
            default:
                for (int i=0; i<4; i++){
                    int tile = toUS(rom[NORMDEF + spr*4 + i]);
                    drawSmallTile(scr, tile, i, g);
                }
                break;
        }
        g.dispose();
        return bi;
    }

    /**
     * Picks the tile's source by index range: 0-15 special, 16-31 floor, 32-63 wall, 0x6C-0x6F
     * animated, above 0xEF block, and anything else NORM. The address is base+set*256+tile*16, so
     * tile 20 with fSet 2 reads FLOOR+512+320.
     */
    private void drawSmallTile(int scr, int tile, int i, Graphics g) {
        if (tile < 16){
            switch (map){
                case 2:
                    // On screens with CS blocks, tiles 4 to 11 come from the fixed block at
                    // SPEC+3584 instead of the screen's sSet block.
                    if (UW2screens[scr].hasCSBlocks() && (tile > 3 && tile < 12)){
                       g.drawImage(enlarge(tiles.getTile(SPEC+3584+tile*16), 2),  (i%2)*16, (i/2)*16, null);
                    } else{
                       g.drawImage(enlarge(tiles.getTile(SPEC+sSet*256+tile*16), 2),  (i%2)*16, (i/2)*16, null);
                    }
                    break;

                case 3:
                    g.drawImage(enlarge(tiles.getTile(CDSPEC+tile*16), 2),  (i%2)*16, (i/2)*16, null);

                    break;

                default:
                    if (UW1screens[scr].hasCSBlocks() && (tile > 3 && tile < 12)){
                       g.drawImage(enlarge(tiles.getTile(SPEC+3584+tile*16), 2),  (i%2)*16, (i/2)*16, null);
                    } else{
                       g.drawImage(enlarge(tiles.getTile(SPEC+sSet*256+tile*16), 2),  (i%2)*16, (i/2)*16, null);
                    }
                    break;
            }

        } else if (tile < 32){

            g.drawImage(enlarge(tiles.getTile(FLOOR+fSet*256+tile*16), 2),  (i%2)*16, (i/2)*16, null);
        } else if (tile < 64){
            g.drawImage(enlarge(tiles.getTile(WALL+wSet*256+tile*16), 2),  (i%2)*16, (i/2)*16, null);
        } else if (tile > 0x6B && tile < 0x70){

            // tile-0x6C picks one of the four tiles in the animation block. A map value outside 0
            // to 3 draws nothing here.
            switch (map){
                case 0:
                case 1:
                    g.drawImage(enlarge(tiles.getTile(ANIM+(animAr[UW1screens[scr].getAnim()]*256)+(tile-0x6C)*16), 2),  (i%2)*16, (i/2)*16, null);
                    break;
                case 2:
                    g.drawImage(enlarge(tiles.getTile(ANIM+(animAr[UW2screens[scr].getAnim()]*256)+(tile-0x6C)*16), 2),  (i%2)*16, (i/2)*16, null);
                    break;
                case 3:
                    // For map 3, the CDscreens entry is found through the byte at 0x504E0+scr, the
                    // same lookup that drawScreen uses.
                    g.drawImage(enlarge(tiles.getTile(ANIM+(animAr[CDscreens[rom[0x504E0+scr]].getAnim()]*256)+(tile-0x6C)*16), 2),  (i%2)*16, (i/2)*16, null);
                    break;
            }


        } else if (tile > 0xEF){
            g.drawImage(enlarge(tiles.getTile(BLOCK+bSet*256+tile*16), 2),  (i%2)*16, (i/2)*16, null);

        } else {
            g.drawImage(enlarge(tiles.getTile(NORM+tile*16), 2),  (i%2)*16, (i/2)*16, null);
        }
    }

    /**
     * Reads the four tile indices from 0x208C0+(spr-0x58)*4, so spr 0x58 uses bytes 0x208C0 to
     * 0x208C3, and draws them through drawSmallTile.
     */
    private BufferedImage drawCDTile(int scr, int spr){
        BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();

        for (int i=0; i<4; i++){
            int tile = toUS(rom[0x208C0+(spr-0x58)*4 +i]);

            drawSmallTile(scr, tile, i, g);
        }
        g.dispose();
        return bi;
    }

    /**
     * sSet is read by screen number: from UW1SPECDEF when map is below 2, and from UW2SPECDEF
     * otherwise, including map 3. fSet, wSet and bSet are read by submap.
     */
    private BufferedImage drawScreen(int scr){
        BufferedImage bi = new BufferedImage(320, 256, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();

        if (map < 2)
            sSet = toUS(rom[UW1SPECDEF+scr]);
        else
            sSet = toUS(rom[UW2SPECDEF+scr]);
        fSet = toUS(rom[FLOORDEF+submap]);
        wSet = toUS(rom[WALLDEF+submap]);
        bSet = toUS(rom[BLOCKDEF+submap]);

        if (map==2){
            for (int y=0; y<8; y++){
                for (int x=0; x<10; x++){
                    g.drawImage(drawTile(scr,UW2screens[scr].getScreenData()[y][x]), (x*32), (y*32), null);
                }
            }
        } else if (map==3){
            // Map 3 draws with all sets at zero and the CD offsets. The setConstants call after
            // the loop puts back the normal offsets for later draws.
            fSet = 0;
            wSet = 0;
            bSet = 0;
            FLOOR = CDFLOOR;
            WALL = CDWALL;
            BLOCK = CDBLOCK;
            NORMDEF = CDNORMDEF;
            for (int y=0; y<8; y++){
                for (int x=0; x<10; x++){
                    // The byte at 0x504E0+scr selects which CD screen is drawn, while scr itself
                    // is still passed on to drawTile.
                    g.drawImage(drawTile(scr,CDscreens[rom[0x504E0+scr]].getScreenData()[y][x]), (x*32), (y*32), null);
                }
            }
            setConstants();
        } else {
            for (int y=0; y<8; y++){
                for (int x=0; x<10; x++){
                    g.drawImage(drawTile(scr,UW1screens[scr].getScreenData()[y][x]), (x*32), (y*32), null);
                }
            }
        }
        g.dispose();
        return bi;
    }

    /**
     * x and y are in half-size coordinates, and the image is changed in place. The red outline
     * covers columns x*2-16 to x*2+15 and rows y*2-32 to y*2-1; for x=50, y=40 that is columns
     * 84-115 and rows 48-79. Pixels that fall outside the image throw, and the empty catches
     * swallow this, so an outline near an edge is only partly drawn.
     */
    public BufferedImage highlightTile(BufferedImage image,int x, int y){
        // find tile and highlight it.

        if (x > 160 || y > 128 || x < 0 || y < 0)
            return null;

        for (int i=0;i<16;i++){
            try{
                image.setRGB(x*2+i, y*2-2, Color.red.getRGB());
                image.setRGB(x*2+i, y*2-1, Color.red.getRGB());
            }catch (Exception e){}
            try{
                image.setRGB(x*2-i-1, y*2-2, Color.red.getRGB());
                image.setRGB(x*2-i-1, y*2-1, Color.red.getRGB());
            }catch (Exception e){}
            try{
                image.setRGB(x*2+i, y*2-31, Color.red.getRGB());
                image.setRGB(x*2+i, y*2-32, Color.red.getRGB());
            }catch (Exception e){}
            try{
                image.setRGB(x*2-i-1, y*2-31, Color.red.getRGB());
                image.setRGB(x*2-i-1, y*2-32, Color.red.getRGB());
            }catch (Exception e){}
        }
        for (int j=1;j<31;j++){
            try{
                image.setRGB(x*2-15, y*2-j, Color.red.getRGB());
                image.setRGB(x*2-16, y*2-j, Color.red.getRGB());
            }catch (Exception e){}
            try{
                image.setRGB(x*2+15, y*2-j, Color.red.getRGB());
                image.setRGB(x*2+14, y*2-j, Color.red.getRGB());
            }catch (Exception e){}
        }
        return image;
    }

    /**
     * Turns a signed byte value into 0 to 255, so -2 becomes 254 (0xFE).
     */
    private int toUS(int i) {if (i<0) return i+256;else return i;}

    public BufferedImage enlarge(BufferedImage image, int n)
    {
        /**
         *
         * Makes an n times larger copy of image where each pixel of
         * image is copied to n^2 pixels of the copy
         */
        int w = n * image.getWidth();
        int h = n * image.getHeight();
        BufferedImage enlargedImage = new BufferedImage(w, h, image.getType() );

        // Each target pixel takes source pixel (x/n, y/n). With n=2, target (5,3) takes source
        // (2,1).
        for ( int y = 0; y < h; y++ )
            for (int x = 0; x < w; x++ )
                enlargedImage.setRGB(x, y, image.getRGB(x/n, y/n));

        return enlargedImage;
    }

    public BufferedImage reverseX(BufferedImage image){
        int h = image.getHeight();
        int w = image.getWidth();
        // Writes each pixel to column w-x-1 of a new image, leaving the source unchanged.
        BufferedImage reversedImage = new BufferedImage(w, h, image.getType());
                for ( int y = 0; y < h; y++ )
                    for (int x = 0; x < w; x++ )
                        reversedImage.setRGB(w-x-1, y, image.getRGB(x,y));

        return reversedImage;
    }

    /**
     * Used only for blocks 160 and 161 when isDX is set. The right-hand quadrants (i=1 and i=3)
     * are mirrored and always read from the NORM region, without the range check in drawSmallTile.
     * The left-hand quadrants go through drawSmallTile as usual.
     */
    private void drawTileHorizFlip(int scr, int spr, Graphics g) {
        for (int i=0; i<4; i++){
            int tile = toUS(rom[NORMDEF + spr*4 + i]);
            if (i%2==1)
                g.drawImage(enlarge(reverseX(tiles.getTile(NORM+tile*16)), 2),  (i%2)*16, (i/2)*16, null);
            else
                drawSmallTile(scr, tile, i, g);
        }
    }

}
