/*
 * Decides whether text runs right to left by scanning its first offset characters for the first
 * one with a strong direction, and falls back to defaultRtl when it finds none. The detector
 * object only decides whether the scan happens at all: when it is null, the default is returned at
 * once. The constructors set the default and the detector, and one of them ignores its config and
 * uses a fresh DirectionDetector with left to right as the default.
 */
package app.ui.compat;

import config.DetectorConfig;

import detection.DirectionDetector;

import textdirection.DirectionAlgorithm;

public final class TextDirectionDetector
{
    public boolean defaultRtl;
    public final Object detector;

    public boolean isDefaultRtl()
    {
        return defaultRtl;
    }

    public boolean isRtlText(CharSequence charSequence, int offset)
    {
        // offset has to lie between 0 and the text length, since charAt is read at every index
        // below offset.
        if (charSequence == null || offset < 0 || charSequence.length() - offset < 0)
        {
            throw new IllegalArgumentException();
        }

        DirectionAlgorithm algorithm = (DirectionAlgorithm) detector;

        if (algorithm == null)
        {
            return isDefaultRtl();
        }

        // 0: right-to-left, 1: left-to-right, 2: not yet determined
        int result = 2;

        // The scan stops at the first strong character. Weak or neutral ones such as digits and
        // spaces leave result at 2, so for "12 ab" with offset 5 the 'a' at index 3 gives left to
        // right.
        for (int i = 0; i < offset && result == 2; i++)
        {
            switch (Character.getDirectionality(charSequence.charAt(i)))
            {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    result = 1;
                    break;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    result = 0;
                    break;

                default:
                    result = 2;
                    break;
            }
        }

        // A result of 0 returns true and 1 returns false. A result of 2 falls back to the default,
        // as for offset 0 or a text that holds only digits.
        if (result != 0)
        {
            if (result != 1)
            {
                return isDefaultRtl();
            } else
            {
                return false;
            }
        } else
        {
            return true;
        }
    }
    public TextDirectionDetector(boolean defaultRtl, Object detector)
    {
        this.detector = detector;
        this.defaultRtl = defaultRtl;
    }

    /**
     * The config argument is never read, so every instance built this way starts with a
     * left-to-right default.
     */
    public TextDirectionDetector(DetectorConfig unused)
    {
        defaultRtl = false;
        detector = new DirectionDetector(1);
    }

    public TextDirectionDetector(DirectionAlgorithm detector, boolean defaultRtl)
    {
        this.detector = detector;
        this.defaultRtl = defaultRtl;
    }
}
