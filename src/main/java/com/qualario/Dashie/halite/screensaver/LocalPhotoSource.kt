package com.qualario.Dashie.halite.screensaver

import java.io.File

/** Photos of a folder on the device (and its subfolders), in name order. */
class LocalPhotoSource(private val folder: String) : PhotoSource {
    private var photos: List<PhotoItem> = emptyList()

    override fun getSourceType() = PhotoSourceType.LOCAL_FOLDER

    override fun getPhotos() = photos

    override suspend fun sync() {
        // Sorting by full path keeps each subfolder's photos together.
        photos = collect(File(folder)).sortedBy { it.path }.map { PhotoItem(it.path, it.path, it.name) }
    }

    override fun supportsAutoSync() = true

    /**
     * listFiles gives null for a missing or unreadable folder; that counts as empty here. Hidden
     * subfolders are never entered.
     */
    private fun collect(dir: File): List<File> =
        (dir.listFiles(LocalPhotoFileFilter(0))?.toList() ?: emptyList()) +
            (dir.listFiles(LocalPhotoFileFilter(1))?.flatMap { collect(it) } ?: emptyList())

    companion object {
        private val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

        /** A photo: an image file that is not hidden. */
        @JvmStatic
        fun acceptFile(file: File) =
            file.isFile && !file.name.startsWith(".") && file.extension.lowercase() in EXTENSIONS

        /** A subfolder to look into. */
        @JvmStatic
        fun acceptSubfolder(file: File) = file.isDirectory && !file.name.startsWith(".")
    }
}
