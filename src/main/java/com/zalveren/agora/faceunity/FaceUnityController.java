package com.zalveren.agora.faceunity;

/**
 * Beauty and filter settings of the live camera. LiveFragment applies them to its pusher;
 * SkinBeautyDialogFragment sets them from its controls. Each setting has one slot in the
 * "buny_beauty_params" preference that both of them read, in the order below. Fractions run from
 * 0 to 1 of max.
 */
public interface FaceUnityController {

    /** Slot 0: the filter style by name, "customize" for the manual controls. */
    void setStyle(String style);

    /** Slot 1: the smoothing (buffing) level from 0 to 6. */
    void setBuffing(float level);

    /** Slot 2: whitening. */
    void setWhitening(float progress, int max);

    /** Slot 3: rosy (ruddy) tone. */
    void setRose(float progress, int max);

    /** Slot 4: the filter's strength as a raw level. */
    void setSmallFace(int level);

    /** Slot 5: raw smoothing progress. */
    void setMouthSize(float progress, int max);

    /** Slot 6: eye enlarging. */
    void setLargeEyes(float progress, int max);

    /** Slot 7: face slimming. */
    void setChannel(float progress, int max);

    /** Slot 8: denoising. */
    void setChin(float progress, int max);
}
