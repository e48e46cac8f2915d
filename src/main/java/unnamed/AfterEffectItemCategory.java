/*
 * Plain data holder for a category's folder name and its normal and selected thumbnails, with a
 * toString that prints all three.
 */
package unnamed;

public class AfterEffectItemCategory {

    public String folder;
    public String thumbnail;
    public String selectedThumbnail;

    @Override
    public String toString() {
        return String.format("AfterEffectItemCategory(folder:%s, thumbnail:%s, selected:%s)", folder, thumbnail, selectedThumbnail);
    }
}
