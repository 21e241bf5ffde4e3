/*
 * Value object for RTSP stream settings. Two configs are equal only when all five fields match.
 */
package app.norrivex;

/**
 * Snapshot of RTSP server configuration.
 */
public final class RtspConfig {
    public final int bitrate;
    public final int fps;
    public final int height;
    public final int port;
    public final int width;

    public RtspConfig(int width, int height, int fps, int bitrate, int port) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.port = port;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RtspConfig)) {
            return false;
        }
        RtspConfig rtspConfig = (RtspConfig) obj;
        if (this.width != rtspConfig.width) {
            return false;
        }
        if (this.height != rtspConfig.height) {
            return false;
        }
        if (this.fps != rtspConfig.fps) {
            return false;
        }
        if (this.bitrate != rtspConfig.bitrate) {
            return false;
        }
        return this.port == rtspConfig.port;
    }

    @Override
    public final int hashCode() {
        // This combines width, height, fps and bitrate in Horner form times 31, then adds port.
        // For example, (1,2,3,4,5) gives ((33*31+3)*31+4)*31+5 = 986115.
        return Integer.hashCode(this.port) + (((Integer.hashCode(this.width) * 31 + this.height) * 31 + this.fps) * 31 + this.bitrate) * 31;
    }

    @Override
    public final String toString() {
        return "RtspConfig(width=" + this.width + ", height=" + this.height + ", fps=" + this.fps
                + ", bitrate=" + this.bitrate + ", port=" + this.port + ")";
    }
}
