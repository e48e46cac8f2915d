/*
 * Item record that adds effect content, playback flags, audio, text, licensing and view fields to
 * the inherited folder and thumbnail. All fields are public and are read and written directly by
 * callers, with no logic beyond construction and printing.
 */
package unnamed;

import android.widget.ImageView;

public class AfterEffectItemData extends AfterEffectItemCategory {

    public String json;

    public boolean autocomplete;
    public boolean acceleration;
    public boolean loop;

    public VideoSourcePosition videoSourcePosition;

    public boolean selected;
    public String tag;
    public String language;
    public int imagesCount;

    public boolean locked;
    public String audioFolder;
    public String audioMp3;

    public String dynamicText;

    public long currentTimeMillis;
    public String license;
    public ImageView imageView;

    /**
     * Creates the position object up front, so videoSourcePosition is non-null unless a caller
     * later assigns null.
     */
    public AfterEffectItemData() {
        videoSourcePosition = new VideoSourcePosition();
    }

    @Override
    public String toString() {
        // Prints every field except selectedThumbnail and imageView; the tag field is labelled
        // tag2 in the output.
        return String.format("AfterEffectItemData(folder:%s, thumbnail:%s, json:%s, autocomplete:%s, acceleration:%s, loop:%s, videoSourcePosition:%s, selected:%s, tag2:%s, language:%s " +
                        "imagesCount:%d, locked:%s, audio_folder:%s, audio_mp3:%s, dynamicText:%s, currentTimeMillis:%d, license:%s)",
                folder, thumbnail, json, autocomplete, acceleration, loop, videoSourcePosition, selected, tag, language,
                imagesCount, locked, audioFolder, audioMp3, dynamicText, currentTimeMillis, license);
    }
}
