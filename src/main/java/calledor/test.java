/*
 * Opens the viewer on map 1, submap 5, at screen e6 hex.
 */
package calledor;

public class test {
    public static void main(String[] args){
        new Z4UWScreenViewer(1,5,0xe6);
    }
}
