/*
 * Shows a full-screen, swipeable gallery of images passed in the launching Intent as one
 * "###"-joined string, with optional matching titles, a row of page dots and an optional download
 * button. onCreate splits the extras, attaches ImageViewPageAdapter to the pager and builds the
 * dots. A page-change listener keeps the title and the active dot in step with the page on screen.
 * The adapter loads each page with Glide, preferring a same-named file in the app's external
 * Pictures folder and otherwise fetching the source and caching it. Tapping download records the
 * current page's source, asks for storage permissions through Dexter, then fetches the bitmap on a
 * background coroutine and reports the outcome with a toast on the main thread.
 */
package com.selsatec.ikenTeacher.widget.resource

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.extensions.downloadImage
import com.selsatec.ikenTeacher.extensions.storeInternalImage
import com.selsatec.ikenTeacher.widget.HackyViewPager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the extras Images, resourceName, isDownload and imagePosition; only Images fills the
 * pager, and the others fall back to defaults when absent.
 */
class ImageViewActivity : BaseActivity(R.layout.activity_image_view) {
    /**
     * Taken from the isDownload extra (default false); it only decides whether the download panel
     * is shown.
     */
    private var isDownload: Boolean = false
    /**
     * One entry per page, in the order of the joined extra; its size sets both the page count and
     * the dot count.
     */
    var alImages: ArrayList<String> = ArrayList()
    /**
     * Matched to pages by index, so when present it needs at least as many entries as alImages or
     * onPageSelected will index past its end.
     */
    var alTitle: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreenActivity()
        findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            finish()
        }

        val images = intent.getStringExtra("Images")
        val title = intent.getStringExtra("resourceName")
        isDownload = intent.getBooleanExtra("isDownload", false)
        val imagePosition = intent.getIntExtra("imagePosition", 0)
        // With Images "a.jpg###b.jpg###c.jpg" the list gets three entries, giving three pages and
        // three dots; a missing extra leaves the list empty.
        images?.let {
            alImages.addAll(images.split("###"))
        }
        if (!title.isNullOrEmpty())
            alTitle.addAll(title.split("###"))
        findViewById<FrameLayout>(R.id.panelDownload).visibility = if (isDownload) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.ivDownload).setOnClickListener{
            // The pager position is read at tap time, so the download follows swipes; getOrNull
            // gives null when that position has no entry.
            downloadUrl = alImages.getOrNull(findViewById<HackyViewPager>(R.id.viewpager).currentItem)
            // onSameThread makes Dexter call the listener on the thread that called check, here
            // the main thread, which is why the blocking fetch below is moved into a coroutine.
            Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // If any permission is refused, nothing happens and no message is shown.
                        if (report.areAllPermissionsGranted()) {
                            downloadUrl?.let {
                                val file = File(it)
                                // submit().get() blocks until the bitmap is decoded, so it runs in
                                // a GlobalScope coroutine on Dispatchers.Default, and each toast
                                // switches back to the main thread.
                                GlobalScope.launch {
                                    try {
                                        val bitmap = Glide
                                            .with(this@ImageViewActivity)
                                            .asBitmap()
                                            .load(it)
                                            .submit()
                                            .get()

                                        // downloadImage receives the bitmap together with a File
                                        // built from the source string.
                                        downloadImage(bitmap, file)

                                        withContext(Dispatchers.Main){
                                            makeToast(getString(R.string.image_download))
                                        }
                                    } catch (e: Exception) {
                                        // A failed fetch (no network, a bad url) is told, not thrown.
                                        withContext(Dispatchers.Main){
                                            makeToast(getString(R.string.something_went_wrong))
                                        }
                                    }
                                }

                            }
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>?,
                        token: PermissionToken
                    ) {
                        // Continuing the token lets Dexter go on to the system permission dialog
                        // instead of ending the request.
                        token.continuePermissionRequest()
                    }
                })
                .onSameThread()
                .check()
        }

        findViewById<HackyViewPager>(R.id.viewpager).adapter =
            ImageViewPageAdapter(applicationContext, alImages)
        // One slot per image. With a single image the slot is never filled and stays null, which
        // the safe call below tolerates.
        var dots: Array<ImageView?> = arrayOfNulls(alImages.size)

        // Dots appear only when there is more than one page.
        if (alImages.size != 1) {
            findViewById<LinearLayout>(R.id.layoutDots).visibility = View.VISIBLE
            for (i in 0 until alImages.size) {
                dots[i] = ImageView(this)
                dots[i]?.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.nonactive_dot
                    )
                )

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // These margins are in pixels, 8 on each side of every dot.
                params.setMargins(8, 0, 8, 0)

                findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i], params)

            }

        } else {
            findViewById<LinearLayout>(R.id.layoutDots).visibility = View.GONE
        }

        // Page 0 is shown first and onPageSelected is not called for it, so its dot is marked
        // active here.
        dots[0]?.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.active_dot
            )
        )

        findViewById<HackyViewPager>(R.id.viewpager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // All dots are reset, and then the selected one is set, so exactly one dot is active
            // at a time.
            override fun onPageSelected(position: Int) {

                if (alTitle.isNotEmpty())
                    findViewById<AppCompatTextView>(R.id.tvTitle).text = alTitle[position]

                for (i in 0 until alImages.size) {
                    dots[i]!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.nonactive_dot
                        )
                    )

                }
                dots[position]!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.active_dot
                    )
                )
            }
        })
        // Same reason as the first dot: the initial page gets its title without a selection event.
        if (alTitle.isNotEmpty())
            findViewById<AppCompatTextView>(R.id.tvTitle).text = alTitle[0]

        // The listener is registered before this jump, so a non-zero imagePosition fires
        // onPageSelected and moves the title and dot too; for imagePosition 2 of three pages, the
        // third page and third dot become active.
        findViewById<HackyViewPager>(R.id.viewpager).setCurrentItem(imagePosition, true)


    }

    /**
     * Keeps the passed context and the caller's list; getCount follows that list's current size.
     */
    class ImageViewPageAdapter(applicationContext: Context, var resources: ArrayList<String>) : PagerAdapter() {
        var context: Context = applicationContext

        override fun getCount(): Int {
            return resources.size
        }

        /**
         * Pages are keyed by their own root view, cast to RelativeLayout, so imageview_layout's
         * root must be a RelativeLayout here and in destroyItem.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object` as RelativeLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = LayoutInflater.from(context)

            // Inflated without a parent because instantiateItem must add the page to the container
            // itself, which happens at the end.
            val viewItem = layoutInflater.inflate(R.layout.imageview_layout, null, false)

            val imageView = viewItem.findViewById<com.github.chrisbanes.photoview.PhotoView>(R.id.imageView)

            // The file name is the last path segment: for a source ending in photo.jpg, the cache
            // looked up is the Pictures directory plus "/photo.jpg".
            val file = File(resources[position])

            val imgPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + "/" + file.name
            imgPath?.let {
                val isFileExists = File(it).exists()
                // Not cached yet, so the image is loaded from its source and stored once loading
                // succeeds.
                if (!isFileExists) {
                    val imageTarget = Glide
                        .with(context)
                        .asBitmap()
                        .load(resources[position])
                        .addListener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves failure handling to Glide's default for
                                // the target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On success a second request fetches the same bitmap in a
                                // background coroutine, since submit().get() blocks, and stores it
                                // so that a later visit finds the cached file; returning false
                                // still lets Glide show the first result.
                                resource?.let {
                                    GlobalScope.launch {
                                        val bitmap = Glide
                                            .with(context)
                                            .asBitmap()
                                            .load(resources[position])
                                            .submit()
                                            .get()

                                        context.storeInternalImage(bitmap, file)
                                    }
                                }
                                return false
                            }

                        })
                        .into(imageView)

                    if (imageTarget == null) {
                        Glide
                            .with(context)
                            .load(resources[position])
                            .into(imageView)
                    } else Unit

                } else {
                    // A cached copy exists, so the local path is loaded instead of the source.
                    Glide
                        .with(context)
                        .load(it)
                        .into(imageView)
                }

            } ?: Glide
                .with(context)
                .load(resources[position])
                .into(imageView)

            container.addView(viewItem)
            return viewItem
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the page view that the pager hands back for a position it no longer keeps.
            container.removeView(`object` as RelativeLayout)
        }
    }

    /**
     * Held in the companion object, so the value is shared by every instance of the activity and
     * stays set after one is finished.
     */
    companion object {
        /**
         * The URL of the page on screen, set when Download is tapped; the download click does
         * nothing while it is null.
         */
        var downloadUrl: String? = null
    }
}
