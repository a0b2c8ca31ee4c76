package app.media.video.maker.core.listener;

/**
 * Progress of making a video, as the services report it.
 */
public interface VideoProgressListener {

    /**
     * Progress in percent of the first stage, the transition frames made for the theme.
     */
    void onStageProgress(float progress);

    /**
     * Progress in percent (0 to 100) of writing the video file.
     */
    void onProgress(float progress);

    /**
     * The video is written; path is the file's path.
     */
    void onFinish(String path);
}
