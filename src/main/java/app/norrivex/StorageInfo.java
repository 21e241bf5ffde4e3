/*
 * Value object pairing free and total storage bytes, equal only when both values match.
 */
package app.norrivex;

/**
 * Storage usage information.
 */
public final class StorageInfo {
    public final long freeSpace;
    public final long totalSpace;

    public StorageInfo(long freeSpace, long totalSpace) {
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StorageInfo)) {
            return false;
        }
        StorageInfo storageInfo = (StorageInfo) obj;
        if (this.freeSpace != storageInfo.freeSpace) {
            return false;
        }
        return this.totalSpace == storageInfo.totalSpace;
    }

    @Override
    public final int hashCode() {
        // For example, free=10 and total=20 give 20 + 10*31 = 330.
        return Long.hashCode(this.totalSpace) + (Long.hashCode(this.freeSpace) * 31);
    }

    @Override
    public final String toString() {
        return "StorageInfo(freeSpace=" + this.freeSpace + ", totalSpace=" + this.totalSpace + ")";
    }
}
