package calledor;

import java.util.HashMap;

public class Z4Screen{
	
	private int anim, template, back, start;
	private HashMap<Integer, WarpData> warpHash;
	private int[][] layout;
	private int map;
	private boolean hasCSBlocks;
	
	public final static int OW = 0;
	public final static int UW = 1;
	
	/**
	 * b packs two nibbles: 0xD3 gives template 13 and back 3. Only rows 0..7 and columns 0..9 get
	 * the background; row 8 and column 10 stay 0 unless a build writes there.
	 */
	public Z4Screen(byte a, byte b, int map){
		anim = toUS(a);
		this.map = map;
		hasCSBlocks = false;
		template = toUS(b)/16;
		back = toUS(b)%16;
		// Only the fill tile is adjusted here; template and back keep the raw nibble values
		// returned by the getters.
		int tempBack = back; //dungeon and overworld backgrounds have a certain tile manually put in place
		// Any map value other than UW takes the overworld adjustments, while only UW gets a
		// dungeon border.
		if(map != UW){ // overworld screen
			switch(tempBack){
				case 5: tempBack = 1; break;
				case 11: tempBack = 27; break;
			}
			switch(template){
				case 13: tempBack = 211; break;
				case 14:
					if(back>12) //rocky area
						tempBack=237;
					break;
			}
		}
		layout = new int[9][11];
		for(int i=0;i<8;i++){
			for(int j=0;j<10;j++){
				layout[i][j] = tempBack; //clear screen in background
			}
		}
		if(map == UW) makeTemplate(); //if it's a dungeon, apply correct border
		warpHash = new HashMap<>();
	}
	
	/**
	 * Template values above 8 add no border. Order matters: the up wall must come before left and
	 * right so their corner tests see 33, and left and right must come before down so it sees 35
	 * or 36 in row 7.
	 */
	private void makeTemplate(){
		switch(template){
			case 0: //all four walls
				tempUpWall();
				tempLeftWall();
				tempRightWall();
				tempDownWall();
				break;
			case 1: // up missing
				tempLeftWall();
				tempRightWall();
				tempDownWall();
				break;
			case 2: // right missing
				tempUpWall();
				tempLeftWall();
				tempDownWall();
				break;
			case 3: // down missing
				tempUpWall();
				tempLeftWall();
				tempRightWall();
				break;
			case 4: //left missing
				tempUpWall();
				tempRightWall();
				tempDownWall();
				break;
			case 5: //right, up missing
				tempLeftWall();
				tempDownWall();
				break;
			case 6: //left, up missing
				tempRightWall();
				tempDownWall();
				break;
			case 7: //left, down missing
				tempUpWall();
				tempRightWall();
				break;
			case 8: //right, down missing
				tempUpWall();
				tempLeftWall();
				break;
		}
	}
	
	private void tempUpWall(){
		for(int i=0;i<10;i++){
			layout[0][i] = 33; //top walls
		}
	}
	
	private void tempLeftWall(){
		if(layout[0][0]==33) layout[0][0] = 37; //upper left corner
		else layout[0][0] = 35;
		for(int i=1;i<8;i++){
			layout[i][0] = 35; //left wall
		}
	}
	
	private void tempRightWall(){
		if(layout[0][9]==33) layout[0][9] = 38; //upper right corner
		else layout[0][9] = 36;
		for(int i=1;i<8;i++){
			layout[i][9] = 36; //right wall
		}
	}
	
	private void tempDownWall(){
		if(layout[7][0] == 35) layout[7][0] = 39; //lower left corner
		else layout[7][0] = 34;
		if(layout[7][9] == 36) layout[7][9] = 40; //lower right corner
		else layout[7][9] = 34;
		for(int i=1;i<9;i++){
			layout[7][i] = 34; //bottom walls
		}
	}
	
	/**
	 * Tree tiles are 37..42, 130..144 and 27.
	 */
	public boolean isTree(int tile){
		if(tile < 43 && tile > 36) return true;
		if(tile < 145 && tile > 129) return true;
		if(tile == 27) return true;
		return false;
	}
	
	public void setStart(int st){
		start = st;
	}
	
	/**
	 * The warp is stored under place, replacing any warp already held there.
	 */
	public void setWarp(int place, byte type, byte map, byte screen, byte x, byte y){
		int iType = toUS(type);
		int iMap = toUS(map);
		int iScreen = toUS(screen);
		int iX = toUS(x);
		int iY = toUS(y);
		warpHash.put(place, new WarpData());
		WarpData temp = warpHash.get(place);
		// Types below 224 are logged and stored as type 0; 0xE3 gives type 3. Since setLayout only
		// sends types starting with 'E', those always give 0..15.
		if(iType>=224){
			temp.setWarpType(iType-224);
		}
		else{
			System.out.println("Warp Type failed: " + iType);
			temp.setWarpType(0);
		}
		temp.setScreen(iScreen);
		temp.setMap(iMap);
		temp.setX(iX);
		temp.setY(iY);
	}
	
	public void setWarp(byte type, byte map, byte screen, byte x, byte y){
		int iType = toUS(type);
		int iMap = toUS(map);
		int iScreen = toUS(screen);
		int iX = toUS(x);
		int iY = toUS(y);
		// The key is the current map size, so warps added only through this overload get keys 0,
		// 1, 2 in order.
		int place = warpHash.size();
		warpHash.put(place, new WarpData());
		WarpData temp = warpHash.get(place);
		if(iType>=224){
			temp.setWarpType(iType-224);
		}
		else{
			System.out.println("Warp Type failed: " + iType);
			temp.setWarpType(0);
		}
		temp.setScreen(iScreen);
		temp.setMap(iMap);
		temp.setX(iX);
		temp.setY(iY);
	}
		
	/**
	 * position holds the row in its high nibble and the column in its low nibble, so 0x37 is row
	 * 3, column 7. An out-of-bounds write is logged and that object is dropped.
	 */
	public void build(byte position, byte tile){
		int pos = toUS(position);
		int til = toUS(tile);
		try{
			if(map == OW){
				// Row 15 or column 15 is never indexed directly; those positions are routed to the
				// tree builder.
				if(pos > 239 || pos % 16 == 15){ // trees
					makeTrees(0,0,pos,til);
				}
				else if(til >= 245){ // large tiles
					makeGroup(1,0,pos,til);
				}
				else{
					layout[pos/16][pos%16] = til; 
				}
			}
			else{ // underworld screen
				if(til >= 236){ // large tiles
					makeGroup(1,0,pos,til);
				}
				else{
					// The flag only ever turns on; no path clears it once set.
					if(til == 219 || til == 220) hasCSBlocks = true; //if a tile in a dungeon is a CS block, make note of it
					layout[pos/16][pos%16] = til; 
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException aioobe){
			System.out.println("Single object out of screen's bounds and was ignored: " + Integer.toHexString(pos) + " " + Integer.toHexString(til));
		}
	}

	/**
	 * row counts horizontal pairs and col vertical pairs; the single-object build passes 0,0, so
	 * the loops run zero times and only the first pair is placed. Pieces written before an
	 * out-of-bounds index stay in place.
	 */
	private void makeTrees(int row, int col, int pos, int tile){
		try{
			if(pos == 255){	//top left corner
				// tile/251 is 1 for tile 251..255 and 0 below, so each formula picks one of two
				// piece sets: 41+tile/251*143 gives 41 for 0xF5 and 184 for 0xFB.
				if(layout[0][0]==144) layout[0][0] = 131; //is incomplete tree, replace with proper one
				else if(isTree(layout[0][0])) layout[0][0] = 41+tile/251*143; //need a top piece, not a top left or top right
				else layout[0][0] = 40+tile/251*144; //need a top right piece
				if(row==0){ //vertical trees
					for(int i=0;i<col-1;i++){
						if(isTree(layout[1+i*2][0])) layout[1+i*2][0] = 42+tile/251*141; //tree already exists, but needs a bottom right piece
						else layout[1+i*2][0] = 38+tile/251*145; //no tree, build bottom left piece
						
						if(layout[1+i*2+1][0] == 144) layout[1+i*2+1][0] = 131; //incomplete tree exists, replace with proper one
						else if(isTree(layout[1+i*2+1][0])) layout[1+i*2+1][0] = 41+tile/251*143; //tree already exists
						else layout[1+i*2+1][0] = 40+tile/251*144; //need to create incomplete tree
					}
				}
				else{ //horizontal trees
					for(int i=0;i<row-1;i++){
						if(layout[0][1+i*2] == 144) layout[0][1+i*2] = 130; //incomplete tree exists, replace with proper one
						else if(isTree(layout[0][1+i*2])) layout[0][1+i*2] = 42+tile/251*145; //tree already exists, only need a bottom left piece + a top right piece
						else layout[0][1+i*2] = 39+tile/251*148; //no tree, create incomplete tree
						
						if(layout[0][1+i*2+1] == 144) layout[0][1+i*2+1] = 131;
						else if(isTree(layout[0][1+i*2+1])) layout[0][1+i*2+1] = 41+tile/251*143;
						else layout[0][1+i*2+1] = 40+tile/251*144;
					}
				}
			}
			else if(pos>239){ //top row trees
				if(layout[0][pos-240]==144) layout[0][pos-240] = 130; //incomplete tree, replace with proper one
				else if(isTree(layout[0][pos-240])) layout[0][pos-240] = 42+tile/251*145; //use bottom left piece if exists
				else layout[0][pos-240] = 39+tile/251*148; //no tree, start with bottom right piece
				
				if(layout[0][pos-240+1] == 144) layout[0][pos-240+1] = 131; //incomplete tree, replace with proper one
				else if(isTree(layout[0][pos-240+1])) layout[0][pos-240+1] = 41+tile/251*143; //use bottom right piece if exists
				else layout[0][pos-240+1] = 40+tile/251*144; //no tree, start with top right piece
				
				if(row==0){ //vertical trees, 8x8
					for(int i=0;i<col-1;i++){
						if(isTree(layout[1+i*2][pos-240])) layout[1+i*2][pos-240] = 41+tile/251*141; // has tree, use bottom right piece
						else layout[1+i*2][pos-240] = 37+tile/251*145; //no tree, use top left piece
						
						if(isTree(layout[1+i*2][pos-240+1])) layout[1+i*2][pos-240+1] = 42+tile/251*141; // has tree, use bottom left piece
						else layout[1+i*2][pos-240+1] = 38+tile/251*145; //no tree, use top right piece
						
						if(layout[1+i*2+1][pos-240] == 144) layout[1+i*2+1][pos-240] = 130; //incomplete tree, replace with proper one
						else if(isTree(layout[1+i*2+1][pos-240])) layout[1+i*2+1][pos-240] = 42+tile/251*145;
						else layout[1+i*2+1][pos-240] = 39+tile/251*148; //need to create incomplete tree
						
						if(layout[1+i*2+1][pos-240+1] == 144) layout[1+i*2+1][pos-240+1] = 131; //incomplete tree, replace with proper one
						else if(isTree(layout[1+i*2+1][pos-240+1])) layout[1+i*2+1][pos-240+1] = 41+tile/251*143;
						else layout[1+i*2+1][pos-240+1] = 40+tile/251*144;
					}
				}
				else{ //horizontal trees, 8x8
					for(int j=1;j<row;j++){
						if(layout[0][pos-240+j*2] == 144) layout[0][pos-240+j*2] = 130; //incomplete tree exists, replace with proper one
						else if(isTree(layout[0][pos-240+j*2])) layout[0][pos-240+j*2] = 42+tile/251*145; //bottom left piece exists
						else layout[0][pos-240+j*2] = 39+tile/251*148; //need to create incomplete tree
						
						if(layout[0][pos-240+1+j*2] == 144) layout[0][pos-240+1+j*2] = 131; //incomplete tree, replace with proper one
						else if(isTree(layout[0][pos-240+1+j*2])) layout[0][pos-240+1+j*2] = 41+tile/251*143; //bottom right piece
						else layout[0][pos-240+1+j*2] = 40+tile/251*144; //need to create incomplete tree
					}
				}
			}
			else{ //left column trees
				if(isTree(layout[pos/16][0])) layout[pos/16][0] = 42+tile/251*141; //bottom left piece
				else layout[pos/16+tile/251][0] = 38+tile/251*145; //top right piece
				
				if(layout[pos/16+1][0] == 144) layout[pos/16+1][0] = 131; //incomplete tree, replace with proper one
				else if(isTree(layout[pos/16+1][0])) layout[pos/16+1][0] = 41+tile/251*143; //bottom right piece
				else layout[pos/16+1+tile/251][0] = 40+tile/251*144; //top right piece
				
				if(col==0){
					for(int i=0;i<row-1;i++){
						if(isTree(layout[pos/16][1+i*2])) layout[pos/16][1+i*2] = 41+tile/251*141; // has tree, use bottom right piece
						else layout[pos/16][1+i*2] = 37+tile/251*145; //no tree, use top left piece
						
						if(isTree(layout[pos/16][1+i*2+1])) layout[pos/16][1+i*2+1] = 42+tile/251*141; // has tree, use bottom left piece
						else layout[pos/16][1+i*2+1] = 38+tile/251*145; //no tree, use top right piece
						
						if(layout[pos/16+1][1+i*2] == 144) layout[pos/16+1][1+i*2] = 130; //incomplete tree, replace with proper one
						else if(isTree(layout[pos/16+1][1+i*2])) layout[pos/16+1][1+i*2] = 42+tile/251*145; //tree already exists, only need a bottom left piece + a top right piece
						else layout[pos/16+1][1+i*2] = 39+tile/251*148; //no tree, create incomplete tree
						
						if(layout[pos/16+1][1+i*2+1] == 144) layout[pos/16+1][1+i*2+1] = 131; //incomplete tree, replace with proper one
						else if(isTree(layout[pos/16+1][1+i*2+1])) layout[pos/16+1][1+i*2+1] = 41+tile/251*143; //tree already exists, only need a bottom right piece + move the one at the other corner
						else layout[pos/16+1][1+i*2+1] = 40+tile/251*144; //no tree, create incomplete tree
					}
				}
				else{ //vertical trees
					for(int i=1;i<col;i++){
						if(isTree(layout[pos/16+2*i][0])) layout[pos/16+2*i][0] = 42+tile/251*141; // has tree, use bottom left piece
						else layout[pos/16+2*i][0] = 38+tile/251*145; //no tree, use top right piece
						
						if(layout[pos/16+1+2*i][0] == 144) layout[pos/16+1+2*i][0] = 131; //incomplete tree, replace with proper one
						else if(isTree(layout[pos/16+1+2*i][0])) layout[pos/16+1+2*i][0] = 41+tile/251*143; //tree already exists, only need a bottom right piece
						else layout[pos/16+1+2*i][0] = 40+tile/251*144; //no tree, create incomplete tree
					}
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException aioobe){
			System.out.println("Tree piece out of screen's bounds and was ignored: " + Integer.toHexString(pos) + " " + Integer.toHexString(tile));
		}
	}
	
	/**
	 * row is the count of groups laid out horizontally and col the count laid out vertically; a
	 * single object arrives as row 1, col 0, giving one 2x2 group.
	 */
	private void makeGroup(int row, int col, int pos, int tile){
		if(map == OW){
			try{
				switch(tile){
					case 0xF5: //small 2x2 trees
					case 0xFB:
						if(row==0){
							for(int i=0;i<col;i++){
								if(isTree(layout[pos/16+i*2][pos%16])) layout[pos/16+i*2][pos%16] = 41+tile/251*141; // has tree, use bottom right piece
								else layout[pos/16+i*2][pos%16] = 37+tile/251*145; //no tree, use top left piece
								
								if(isTree(layout[pos/16+i*2][pos%16+1])) layout[pos/16+i*2][pos%16+1] = 42+tile/251*141; // has tree, use bottom left piece
								else layout[pos/16+i*2][pos%16+1] = 38+tile/251*145; //no tree, use top right piece
								
								if(layout[pos/16+1+i*2][pos%16] == 144) layout[pos/16+1+i*2][pos%16] = 130; //incomplete tree, replace with proper one
								else if(isTree(layout[pos/16+1+i*2][pos%16])) layout[pos/16+1+i*2][pos%16] = 42+tile/251*145; //tree exists, need bottom left piece
								else layout[pos/16+1+i*2][pos%16] = 39+tile/251*148; //create incomplete tree
								
								if(layout[pos/16+1+i*2][pos%16+1] == 144) layout[pos/16+1+i*2][pos%16+1] = 131; //incomplete tree, replace with proper one
								else if(isTree(layout[pos/16+1+i*2][pos%16+1])) layout[pos/16+1+i*2][pos%16+1] = 41+tile/251*143; //tree exists, need bottom right piece
								else layout[pos/16+1+i*2][pos%16+1] = 40+tile/251*144; //create incomplete tree
							}
						}
						else{
							for(int i=0;i<row;i++){
								if(isTree(layout[pos/16][pos%16+i*2])) layout[pos/16][pos%16+i*2] = 41+tile/251*141; // has tree, use bottom right piece
								else layout[pos/16][pos%16+i*2] = 37+tile/251*145; //no tree, use top left piece
								
								if(isTree(layout[pos/16][pos%16+1+i*2])) layout[pos/16][pos%16+1+i*2] = 42+tile/251*141; // has tree, use bottom left piece
								else layout[pos/16][pos%16+1+i*2] = 38+tile/251*145; //no tree, use top right piece
								
								if(layout[pos/16+1][pos%16+i*2] == 144) layout[pos/16+1][pos%16+i*2] = 130; //incomplete tree, replace with proper one
								else if(isTree(layout[pos/16+1][pos%16+i*2])) layout[pos/16+1][pos%16+i*2] = 42+tile/251*145; //tree exists, need bottom left piece
								else layout[pos/16+1][pos%16+i*2] = 39+tile/251*148; //create incomplete tree
								
								if(layout[pos/16+1][pos%16+1+i*2] == 144) layout[pos/16+1][pos%16+1+i*2] = 131; //incomplete tree, replace with proper one
								else if(isTree(layout[pos/16+1][pos%16+1+i*2])) layout[pos/16+1][pos%16+1+i*2] = 41+tile/251*143; //tree exists, need bottom right piece
								else layout[pos/16+1][pos%16+1+i*2] = 40+tile/251*144; //create incomplete tree
							}
						}
						break;
					case 0xF6: //0xF6 = thick top 2-wide screen border
						layout[pos/16][pos%16] = 85;
						layout[pos/16][pos%16+1] = 90;
						layout[pos/16][pos%16+2] = 90;
						layout[pos/16+1][pos%16] = 87;
						layout[pos/16+1][pos%16+1] = 89;
						layout[pos/16+1][pos%16+2] = 89;
						layout[pos/16+2][pos%16] = 91;
						layout[pos/16+2][pos%16+1] = 226;
						layout[pos/16+2][pos%16+2] = 91;
						
						layout[pos/16][pos%16+3] = 90;
						layout[pos/16][pos%16+4] = 86;
						layout[pos/16+1][pos%16+3] = 89;
						layout[pos/16+1][pos%16+4] = 88;
						layout[pos/16+2][pos%16+3] = 226;
						layout[pos/16+2][pos%16+4] = 91;
						break;
					case 0xF7: //0xF7 = thick top single-wide screen border
						layout[pos/16][pos%16] = 85;
						layout[pos/16][pos%16+1] = 90;
						layout[pos/16][pos%16+2] = 86;
						layout[pos/16+1][pos%16] = 87;
						layout[pos/16+1][pos%16+1] = 89;
						layout[pos/16+1][pos%16+2] = 88;
						layout[pos/16+2][pos%16] = 91;
						layout[pos/16+2][pos%16+1] = 226;
						layout[pos/16+2][pos%16+2] = 91;
						break;
					case 0xF8: //0xF8 = brown house 
						layout[pos/16][pos%16] = 182;
						layout[pos/16][pos%16+1] = 183;
						layout[pos/16][pos%16+2] = 102;
						layout[pos/16+1][pos%16] = 184;
						layout[pos/16+1][pos%16+1] = 203;
						layout[pos/16+1][pos%16+2] = 104;
						break;
					case 0xF9: //0xF9 = gray house 
						layout[pos/16][pos%16] = 164;
						layout[pos/16][pos%16+1] = 165;
						layout[pos/16][pos%16+2] = 166;
						layout[pos/16+1][pos%16] = 167;
						layout[pos/16+1][pos%16+1] = 203;
						layout[pos/16+1][pos%16+2] = 168;
						break;
					case 0xFA:
						layout[pos/16][pos%16] = 187;
						layout[pos/16][pos%16+1] = 188;
						layout[pos/16+1][pos%16] = 189;
						layout[pos/16+1][pos%16+1] = 190;
						break;
					case 0xFC:
						layout[pos/16][pos%16] = 43;
						layout[pos/16][pos%16+1] = 44;
						layout[pos/16][pos%16+2] = 45; //cave
						layout[pos/16+1][pos%16] = 55;
						layout[pos/16+1][pos%16+1] = 232;
						layout[pos/16+1][pos%16+2] = 56; //cave
						layout[pos/16+2][pos%16] = 51;
						layout[pos/16+2][pos%16+1] = 224;
						layout[pos/16+2][pos%16+2] = 52; //cave
						
						// This writes one column left of pos, so at column 0 the index throws
						// after the 3x3 has been placed, and only the surrounding 0x0A tiles are
						// lost.
						layout[pos/16+2][pos%16-1] = 0x0A;
						layout[pos/16+2][pos%16+3] = 0x0A;
						layout[pos/16+3][pos%16] = 0x0A;
						layout[pos/16+3][pos%16+1] = 0x0A;
						layout[pos/16+3][pos%16+2] = 0x0A;
						break;
					case 0xFD:
						layout[pos/16][pos%16] = 82;
						layout[pos/16][pos%16+1] = 82;
						layout[pos/16][pos%16+2] = 82;
						layout[pos/16+1][pos%16] = 91;
						layout[pos/16+1][pos%16+1] = 226;
						layout[pos/16+1][pos%16+2] = 91;
						break;
				}
			}
			catch(ArrayIndexOutOfBoundsException aioobe){
				System.out.println("Large piece out of screen's bounds and was ignored: " + Integer.toHexString(pos) + " " + Integer.toHexString(tile));
			}
		}
		else{ //underworld
			try{
				switch(tile){
					case 0xEC: //0xEC = 2 wide H pillar
						layout[pos/16][pos%16] = 45;
						layout[pos/16][pos%16+1] = 46;
						break;
					case 0xED: //0xED = 2 wide V pillar
						layout[pos/16][pos%16] = 47;
						layout[pos/16][pos%16+1] = 48;
						break;
					case 0xEE: //0xEE = 2 tall H pillar
						layout[pos/16][pos%16] = 49;
						layout[pos/16+1][pos%16] = 50;
						break;
					case 0xEF: //0xEF = 2 tall V pillar
						layout[pos/16][pos%16] = 51;
						layout[pos/16+1][pos%16] = 52;
						break;
					case 0xF0: //0xF0 = platform
						layout[pos/16][pos%16] = 53;
						layout[pos/16][pos%16+1] = 54;
						break;
					case 0xF1: //0xF1 = ladder
						layout[pos/16][pos%16] = 55;
						layout[pos/16][pos%16+1] = 56;
						break;
					case 0xF2: //0xF2 = H blocks
						layout[pos/16][pos%16] = 57;
						layout[pos/16+1][pos%16] = 58;
						break;
					case 0xF3: //0xF3 = V blocks
						layout[pos/16][pos%16] = 59;
						layout[pos/16+1][pos%16] = 60;
						break;
					case 0xF4: //0xF4 = conveyor
						layout[pos/16][pos%16] = 67;
						layout[pos/16][pos%16+1] = 68;
						break;
					case 0xF5: //0xF5 = 2x2 bottom-right statue
						layout[pos/16][pos%16] = 140;
						layout[pos/16][pos%16+1] = 8;
						break;
					case 0xF6: //0xF6 = 2x2 top statue
						layout[pos/16][pos%16] = 9;
						layout[pos/16+1][pos%16] = 10;
						break;
					case 0xF7: // 0xF7 = 2x2 bottom statue
						layout[pos/16][pos%16] = 11;
						layout[pos/16+1][pos%16] = 12;
						break;
					case 0xF8: // 0xF8 = 2 wide bridge
						layout[pos/16][pos%16] = 164;
						layout[pos/16][pos%16+1] = 165;
						break;
					case 0xF9: // 0xF9 = single door
						layout[pos/16][pos%16] = 13;
						break;
					case 0xFA:
						layout[pos/16][pos%16] = 177;
						layout[pos/16][pos%16+1] = 178;
						break;
					case 0xFB:
						layout[pos/16][pos%16] = 69;
						layout[pos/16][pos%16+1] = 70;
						break;
					case 0xFC:
						layout[pos/16][pos%16] = 179; // - cave
						layout[pos/16][pos%16+1] = 180;
						layout[pos/16][pos%16+2] = 180;
						layout[pos/16][pos%16+3] = 181; // - cave
						layout[pos/16+1][pos%16] = 182; // | cave
						layout[pos/16+1][pos%16+1] = 183;
						layout[pos/16+1][pos%16+2] = 184;
						layout[pos/16+1][pos%16+3] = 185; // | cave
						layout[pos/16+2][pos%16] = 186; // - cave
						layout[pos/16+2][pos%16+1] = 187;
						layout[pos/16+2][pos%16+2] = 188;
						layout[pos/16+2][pos%16+3] = 189; // - cave
						break;
					case 0xFD:
						layout[pos/16][pos%16] = 193;
						layout[pos/16][pos%16+1] = 194;
						break;
				}
			}
			catch(ArrayIndexOutOfBoundsException aioobe){
				System.out.println("Large piece out of screen's bounds and was ignored: " + Integer.toHexString(pos) + " " + Integer.toHexString(tile));
			}
		}
	}
	
	/**
	 * length 128..143 is a horizontal run of length-128 tiles, e.g. 0x83 is 3 tiles rightward;
	 * 192..207 is a vertical run, e.g. 0xC4 is 4 tiles down. Any other length is logged and
	 * ignored.
	 */
	public void build(byte length, byte position, byte tile){
		int len = toUS(length);
		int pos = toUS(position);
		int til = toUS(tile);
		try{
			if(map == OW){
				if(len > 127 && len < 144){ // horizontal run of basic tiles
					if(pos > 239 || pos % 16 == 15){ //trees, in top row or in right column
						makeTrees(len-128,0,pos,til);
					}
					else{ //normal tiles
						// On the overworld only 245 goes through the group builder here; other
						// large tile values in a run are stored as plain tiles.
						if(til == 245){ //group of 2x2 trees
							makeGroup(len-128, 0, pos, til);
						}
						else{
							// A run that crosses the screen edge throws partway through, so the
							// tiles before the edge stay written.
							for(int i=0;i<len-128;i++){
								layout[pos/16][pos%16+i] = til; //horizontal tiles
							}
						}
					}
				}
				else if(len > 191 && len < 208){ //vertical run of basic tiles
					if(pos > 239 || pos % 16 == 15){ //trees, in top row or in right column
						makeTrees(0,len-192,pos,til);
					}
					else{
						if(til == 245){ //group of 2x2 trees
							makeGroup(0, len-192, pos, til);
						}
						else{
							for(int i=0;i<len-192;i++){
								layout[pos/16+i][pos%16] = til; //vertical tiles
							}
						}
					}
				}
				else{
					System.out.println("Error building tile " + til + " ! Bad length: " + len);
				}
			}
			else{ //underworld screen
				if(len > 127 && len < 144){
					if(til >= 236){ //large tile
						makeGroup(len-128, 0, pos, til);
					}
					else{
						if(til == 219 || til == 220) hasCSBlocks = true; //if a tile in a dungeon is a CS block, make note of it
						for(int i=0;i<len-128;i++){
							layout[pos/16][pos%16+i] = til; //normal tiles
						}
					}
				}
				else if(len > 191 && len < 208){
					if(til >= 236){ //large tile
						makeGroup(0, len-192, pos, til);
					}
					else{
						if(til == 219 || til == 220) hasCSBlocks = true; //if a tile in a dungeon is a CS block, make note of it
						for(int i=0;i<len-192;i++){
							layout[pos/16+i][pos%16] = til; //normal tiles
						}
					}
				}
				else{
					System.out.println("Error building tile " + til + " ! Bad length: " + len);
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException aioobe){
			System.out.println("Extended object out of screen's bounds and was ignored: " + Integer.toHexString(len) + " " + Integer.toHexString(pos) + " " + Integer.toHexString(til));
		}
	}
	
	/**
	 * The cast keeps the low 8 bits, so "A5" is 165, stored as -91 and restored to 165 by toUS.
	 * Non-hex text throws NumberFormatException, which setLayout does not catch.
	 */
	private byte strToByte(String s){ //converts a 2 character hex string in to a byte
		return (byte)hexToInt(s);
	}
	
	private int hexToInt(String s){ //converts a hex string in to an int
		return Integer.parseInt(s, 16);
	}
	
	/**
	 * Reads the string two hex digits per byte. A token starting with 0..7, or F not followed by
	 * E, takes 4 chars (position, tile); 8 or C takes 6 (length, position, tile); E takes 10
	 * (warp); FE ends the screen. Anything else skips 4 chars.
	 */
	public void setLayout(String layout){
		StringBuffer data = new StringBuffer(layout);
		int nextChar = 0, count = 0;
		// Fewer than 4 trailing chars are dropped without a message.
		while(data.length()>=4){ 
			char c = data.charAt(nextChar);
			// The letter tests compare uppercase only, so lowercase c, e or f falls through to the
			// skip branch.
			if((Character.isDigit(c) && Integer.parseInt(c+"") < 8) || (c == 'F' && data.charAt(nextChar+1) != 'E')){
				// nextChar advances inside each argument, and Java evaluates arguments left to
				// right, so the first pair is the position and the second is the tile.
				build(strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2))); //basic tile
				data.delete(0,nextChar);
				nextChar=0;
				// count tracks chars consumed and is used only to report the offset of a skipped
				// token.
				count+=4;
			}
			else if(c == '8' || c == 'C'){ // extended tile ('8' for blocks, 'C' for pits/dead trees/water/wall)
				// An extended object cut short stops all further parsing; it is not skipped.
				if(data.length()<6){
					System.out.println("Not enough data exists to finish the current object.");
					return;
				}
				build(strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2))); //extended tile
				data.delete(0,nextChar);
				nextChar=0;
				count+=6;
			}
			else if(c == 'E'){ // warp
				if(data.length()<10){
					System.out.println("Not enough data exists to finish the current object.");
					return;
				}
				setWarp(strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2)), strToByte(data.substring(nextChar, nextChar+=2)), strToByte(data.substring(nextChar,nextChar+=2)));
				data.delete(0,nextChar);
				nextChar=0;
				count+=10;
			}
			else if(c == 'F' && data.charAt(nextChar+1) == 'E'){ // end screen data symbol
				return;
			}
			else{
				System.out.println("Illegal placement value ignored at char " + count + ".");
				data.delete(0,nextChar+=4); //skip 4
				nextChar=0;
				count+=4;
			}
		}
	}
	
	/**
	 * Returns the screen's own array, so a caller's writes change this screen.
	 */
	public int[][] getScreenData(){
		return layout;
	}
	
	public HashMap<Integer, WarpData> getWarpData(){
		return warpHash;
	}
	
	public int getAnim(){
		return anim;
	}
	
	public int getTemplate(){
		return template;
	}
	
	public int getBack(){
		return back;
	}
	
	public int getStart(){
		return start;
	}
	
	public boolean hasCSBlocks(){
		return hasCSBlocks;
	}
	
	/**
	 * Maps a signed byte back to 0..255, so (byte)0xF5, which is -11, becomes 245; values already
	 * in 0..255 pass through unchanged.
	 */
	private int toUS(int c){ //to unsigned
		if(c<0) return c + 256;
		return c;
	}
}
