/*
 * Static helpers that convert connectivity-layer audio records into UI AudioItem objects,
 * producing one item per record in the same order.
 */
package velneria.android.ui.templates.audio;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

public class AudiosToAudioItemTranslator {
    /**
     * Throws on every call, so the class is used only through its static methods.
     */
    public AudiosToAudioItemTranslator() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    public static List<AudioItem> createList(@Nonnull List<Types.AudioItem> audios) {
        // Capacity is pre-sized to the input size, and the output order matches the input order.
        List<AudioItem> audioItems = new ArrayList<AudioItem>(audios.size());
        for(Types.AudioItem audioItem: audios) {
            audioItems.add(create(audioItem));
        }
        return audioItems;
    }

    @Nonnull
    public static AudioItem create(@Nonnull Types.AudioItem data) {
        // The numeric id becomes its decimal string form because the builder takes a String id.
        final String id = String.valueOf(data.getId());
        final String title = data.getTitle();
        final String thumbnail = data.getPhoto();
        final String url = data.getUrl();
        final int duration = data.getDuration();
        final String link = "";
        AudioItem.Builder builder = new AudioItem.Builder(id, title, thumbnail, url);
        builder.setDuration(duration);
        builder.setSharingUrl(link);
        return builder.build();
    }
}
