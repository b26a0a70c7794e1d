package cn.welretix.lyrics.audio;

public interface ConvertCallback {
    void onSuccess();

    void onFailure();

    void onProgress(int progress);
}
