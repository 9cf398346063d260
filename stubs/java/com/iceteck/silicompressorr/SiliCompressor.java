/*
 * Stand-in for the SiliCompressor video compression library, which no registry serves.
 * Video compression is not rebuilt: compressVideo copies the video into the given folder
 * and returns the new file's path, as the real call returns the compressed file's path.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = videoFilePath.startsWith("file:") ? new File(new URI(videoFilePath)) : new File(videoFilePath);
        File folder = new File(destinationDir);
        folder.mkdirs();
        File target = new File(folder, "VIDEO_" + System.currentTimeMillis() + "_" + source.getName());
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }
}
