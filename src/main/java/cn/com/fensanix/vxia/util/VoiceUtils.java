/*
 * Converts a recorded WAV file to MP3 with the jump3r LAME encoder, deletes voice files, and
 * chooses a voice source path.
 */
package cn.com.fensanix.vxia.util;

import cn.com.fensanix.vxia.constants.Constants;

import java.io.File;

import de.sciss.jump3r.Main;

public class VoiceUtils {
    /**
     * The output name is the current time in millis under Constants.VOICE_PATH, encoded with
     * LAME's standard preset, quality 0 and stereo mode. Encoder errors are only logged, and the
     * path is returned whether or not the file was written.
     */
    public static String convert_wav_to_mp3(final String tmp_voice_path){
        String tmp_voice_mp3_path = Constants.VOICE_PATH + System.currentTimeMillis() + ".mp3";
        String[] lameCommand = {"--preset", "standard", "-q", "0", "-m", "s", tmp_voice_path, tmp_voice_mp3_path};
        Main lame = new Main();
        try {
            lame.run(lameCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmp_voice_mp3_path;
    }

    public static void deleteVoiceFile(String voicePath){
        File vFile = new File(voicePath);
        // Only regular files are deleted; a missing path or a directory is left alone, and a
        // failed delete is ignored.
        if(vFile.isFile() && vFile.exists()){
            vFile.delete();
        }
    }

    /**
     * A local file path is preferred. Otherwise imgPath goes through getImageUrl with sizes 0 and
     * 0, and the result is null when both are empty.
     */
    public static String getVoicePath(String filePath, String imgPath){
        String voicePath = null;
        if(StringUtil.isNotNull(filePath)){
            voicePath = filePath;
        }else {
            if(StringUtil.isNotNull(imgPath)){
                voicePath = StringUtil.getImageUrl(imgPath,0,0);
            }
        }
        return voicePath;
    }
}
