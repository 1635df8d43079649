// Stand-in for the lucky-wheel library's item model, written for this project.
package rubikstudio.library.model;

public class LuckyItem {
    public String topText;
    public int color;
}
