package com.braverix.speechtotext.ffmpeg;

import java.util.Locale;

/**
 * Builds ffmpeg argument arrays only; nothing here runs a command.
 */
public class FFmpegUtils {

    public FFmpegUtils() {
    }

    /**
     * 去除视频水印
     * @param video_path
     * @param x
     * @param y
     * @param w
     * @param h
     * @param outputPath
     * @return
     */
    public static String[] removeWaterMark (String video_path,int x,int y,int w,int h, String outputPath){
        String commond = "ffmpeg -i %s -vf delogo=x=%d:y=%d:w=%d:h=%d %s";
        // Arguments are split on single spaces, so paths must not contain spaces or they become
        // extra arguments.
        return String.format(commond, video_path, x, y, w, h, outputPath).split(" ");
    }

    /**
     * 去除图片水印
     * @param video_path
     * @param x
     * @param y
     * @param w
     * @param h
     * @param outputPath
     * @return
     */
    public static String[] removeImgWaterMark (String video_path,int x,int y,int w,int h, String outputPath){
        // delogo covers the w x h box at (x, y); show=0 keeps the outline of that box from being
        // drawn.
        String commond = "ffmpeg -i %s -strict -2 -vf delogo=x=%d:y=%d:w=%d:h=%d:show=0 %s";
        return String.format(commond, video_path, x, y, w, h, outputPath).split(" ");
    }

    /**
     * 转换视频格式
     * @param video_path
     * @param outputPath
     * @return
     */
    public static String[] transformVideo(String video_path, String outputPath){
        String commond = "ffmpeg -i %s -vcodec libx264 -acodec libmp3lame %s";
        return String.format(commond, video_path, outputPath).split(" ");
    }

    /**
     * 视频的翻转
     * @param video_path
     * @param outputPath
     * @param vertical 是否是垂直翻转
     */
    public static String[] filpVideo(String video_path, String outputPath,boolean vertical) {
        String commond = vertical ? "ffmpeg -i %s -vf vflip %s" : "ffmpeg -i %s -vf hflip %s";
        return String.format(commond, video_path, outputPath).split(" ");
    }

    /**
     * 视频的变速功能
     * @param video_path
     * @param outputPath
     * @param speed  0.25--4,0.5--2,1为正常
     * @param isVideo true代表视频变速，false代表音频变速
     */
    public static  String[] changeSpeed(String video_path, String outputPath,float speed,boolean isVideo) {
        if (isVideo) {
            // The video-only path accepts 0.25 to 4. When audio is retimed with atempo, the range
            // is 0.5 to 2.
            if (speed > 4 || speed < 0.25) {
                throw new IllegalArgumentException("speed range is 0.25--4");
            }
        }else {
            if (speed > 2 || speed < 0.5) {
                throw new IllegalArgumentException("speed range is 0.5--2");
            }
        }
        // PTS is scaled by the inverse of speed. For example, speed 2 gives 0.50*PTS, so playback
        // is twice as fast. Speed 0.25 gives 4.00*PTS. Two decimals are kept, so speed 3 gives
        // 0.33, with a decimal point whatever the device's locale.
        float setPts = 1 / speed;
        // The video-only command maps only [v], so its output has no audio track.
        String commond = isVideo ? "ffmpeg -i %s -filter_complex [0:v]setpts=%.2f*PTS[v] -map [v] %s" :
                "ffmpeg -i %s -filter_complex [0:v]setpts=%.2f*PTS[v];[0:a]atempo=%.2f[a] -map [v] -map [a] %s";
        return (isVideo
                ? String.format(Locale.US, commond, video_path, setPts, outputPath)
                : String.format(Locale.US, commond, video_path, setPts, speed, outputPath)).split(" ");
    }

    /**
     * 视频的裁剪功能
     * @param video_path
     * @param start 视频在start（s）处开始
     * @param duration 裁剪时间,持续duration秒
     * @param newVideoPath 裁剪后的视频目录文件名
     */
    public static String[] cutVideo(String video_path, int start, int duration, String newVideoPath) {
        // -ss is placed after -i, so it seeks on the output side. Both streams are re-encoded.
        String commond = "ffmpeg -i %s -ss %d -t %d -acodec libmp3lame -vcodec libx264 %s";
        return String.format(commond, video_path, start, duration, newVideoPath).split(" ");
    }

    /**
     * 视频裁剪
     * @param video_path
     * @param w 裁剪宽度
     * @param h 裁剪高度
     * @param x 坐标
     * @param y 坐标
     * @param newVideoPath
     */
    public static String[] clipVideo(String video_path, int w, int h, int x, int y, String newVideoPath){
        // crop takes width, height, x, y in that order, which matches the parameter order.
        String commond = "ffmpeg -i %s -strict -2 -vf crop=%d:%d:%d:%d -preset fast %s";
        return String.format(commond, video_path, w, h, x, y, newVideoPath).split(" ");
    }

    /**
     * 视频提取音频功能
     * @param video_path
     * @param newAudioPath 提取后的音频目录文件名
     * @return
     */
    public static String[] extractAudio(String video_path, String newAudioPath) {
        String commond = "ffmpeg -i %s -vn %s";
        return String.format(commond, video_path, newAudioPath).split(" ");
    }

    /**
     * 音频裁剪
     * @param audio_path
     * @param start
     * @param duration
     * @param newAudioPath
     * @return
     */
    public static String[] cutAudio(String audio_path, int start, int duration, String newAudioPath) {
        // The audio is stream-copied, so the cut snaps to packet boundaries rather than exact
        // seconds.
        String commond = "ffmpeg -i %s -acodec copy -vn -ss %d -t %d %s";
        return String.format(commond, audio_path, start, duration, newAudioPath).split(" ");
    }
}
