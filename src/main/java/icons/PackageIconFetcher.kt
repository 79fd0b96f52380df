/*
 * Lets Coil load an installed app's icon from its PackageInfo. The icon is rasterized to a square
 * bitmap iconSize pixels wide, whatever size the request asks for.
 */
package icons

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable
import coil.bitmap.BitmapPool
import coil.decode.DataSource
import coil.decode.Options
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.size.Size

/** Loads an installed app's icon, at iconSize pixels, for image requests whose data is its PackageInfo. */
class PackageIconFetcher(private val iconSize: Int, private val context: Context) : Fetcher<PackageInfo> {
    /**
     * lastUpdateTime is part of the key, so an updated app gets a new cache entry and its new
     * icon.
     */
    override fun key(data: PackageInfo) = "package:${data.packageName}:${data.lastUpdateTime}"

    override suspend fun fetch(pool: BitmapPool, data: PackageInfo, size: Size, options: Options): FetchResult {
        val icon = data.applicationInfo!!.loadIcon(context.packageManager)
        // Always iconSize by iconSize: the size parameter is not used.
        val bitmap = icon.toBitmap(iconSize, iconSize)
        return DrawableResult(bitmap.toDrawable(context.resources), false, DataSource.DISK)
    }
}
