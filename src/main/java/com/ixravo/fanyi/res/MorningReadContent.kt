/*
 * Holds a fixed list of thirty quotes, each with a Chinese text, an English text and a background
 * image URL, and loads those backgrounds through a file cache backed by a Volley request queue. A
 * caller takes a bean's bg value and passes it to downImage. That method either decodes a cached
 * file at once or queues a network request whose bitmap is delivered and then written to the
 * cache. The image directory and the request queue are shared by all calls. Both are built from
 * BaseConstant.context, so that context must be set before any member of this object is first
 * touched.
 */
package com.ixravo.fanyi.res

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.Volley
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import java.io.File
import java.io.FileOutputStream

/**
 * Object initialization creates the Volley queue, and that runs on the first access to any member
 * here, including the quote list, not only on the first download.
 */
object MorningReadContent {

    /**
     * A custom getter builds a fresh array on every read, so callers may modify or reorder their
     * copy without affecting others, but each access allocates thirty new beans.
     */
    val morningReadContent: Array<MorningReadBean> get() =  arrayOf(
        MorningReadBean(
            zhText = "\"该来的总该会来,一但来了我们就必须接受\"",
            enText = "\"What should come should come. Once it comes, we must accept it.\"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_01.png"
        ),
        MorningReadBean(
            zhText = "“珍宝在何处，心也bai在何处。”",
            enText = "“Where the treasure is, the heart is also where Bai is. ”",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_02.png"
        ),
        MorningReadBean(
            zhText = "“人很容易原谅别人的错误，但是很难原谅别人的正确。“",
            enText = "Dumbledore says people find it far easier to forgive others for being wrong than being right.",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_03.png"
        ),
        MorningReadBean(
            zhText = "“人们对死亡的惧怕仅仅是黑暗和未知，除此之外别无其它。”",
            enText = "When we in the face of darkness and death, we fear that is unknown, in addition, no other",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_04.png"
        ),
        MorningReadBean(
            zhText = "“我们只有团结才会强大，如果分裂，便不堪一击。“",
            enText = "Only through unity can we have a strong, if the split, then a single blow.",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_05.png"
        ),
        MorningReadBean(
            zhText = "“死亡只不过是另一场伟大的冒险。”",
            enText = "Death is but the next great adventure",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_06.png"
        ),
        MorningReadBean(
            zhText = "“表现我们真正的自我，是我们自己的选择。“",
            enText = "That show what we truly are, far more than our abilities.",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_07.png"
        ),
        MorningReadBean(
            zhText = "“对于头脑十分清醒的人来说，死亡不过是另一场伟大的冒险。”",
            enText = "For a very sober-minded people, death is just another great adventure.",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_08.png"
        ),
        MorningReadBean(
            zhText = "“如果你要杀哈利，那你要把我们也杀死！\"",
            enText = "If you kill Harry, then you should we have to kill",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_09.png"
        ),
        MorningReadBean(
            zhText = "“死了总比背叛朋友强，我们也会为你这样做的！\"",
            enText = "Die than betray a friend, and we will do so for you!",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_10.png"
        ),
        MorningReadBean(
            zhText = "“所有小说写的都是真事。怕吓着你们才叫小声说。\"",
            enText = "\"All novels are true. I'm afraid I'll scare you. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_11.png"
        ),
        MorningReadBean(
            zhText = "“我爱你，与你无关。\"",
            enText = "\"I love you, it's none of your business. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_12.png"
        ),
        MorningReadBean(
            zhText = "“政府有无限种手段来制造垄断\"",
            enText = "\"The government has unlimited means to create monopoly“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_13.png"
        ),
        MorningReadBean(
            zhText = "“喜爱孤独者，非神即兽!\"",
            enText = "\"He who loves solitude is neither God nor beast“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_14.png"
        ),
        MorningReadBean(
            zhText = "“通往地狱的道路是用善良铺成的。\"",
            enText = "\"The road to hell is paved with kindness“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_15.png"
        ),
        MorningReadBean(
            zhText = "“一个人知道自己为什么而活，就可以忍受任何一种生活。\"",
            enText = "\"One can endure any kind of life if he knows why he lives. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_16.png"
        ),
        MorningReadBean(
            zhText = "“国家是为人而建立，而人不是为国家而生存\"",
            enText = "\"The state is built for the people, not for the country“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_17.png"
        ),
        MorningReadBean(
            zhText = "“我讨厌星期一。\"",
            enText = "\"I hate Mondays. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_18.png"
        ),
        MorningReadBean(
            zhText = "“什么都比不上厄运更能磨练人的德性。\"",
            enText = "\"Nothing can temper a man's virtue more than misfortune. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_19.png"
        ),
        MorningReadBean(
            zhText = "“国家是危险的机器\"",
            enText = "\"The state is a dangerous machine“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_20.png"
        ),
        MorningReadBean(
            zhText = "“没有人足够完美，以至可以未经别人同意就支配别人\"",
            enText = "\"No one is perfect enough to dominate others without their consent“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_21.png"
        ),
        MorningReadBean(
            zhText = "“集体主义只不过是暴政的外衣\"",
            enText = "\"Collectivism is nothing but the cloak of tyranny“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_22.png"
        ),
        MorningReadBean(
            zhText = "“自由平等的国家不是一群奴才建造得起来的！\"",
            enText = "\"A free and equal country can not be built by a group of slaves! \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_23.png"
        ),
        MorningReadBean(
            zhText = "“在民主和独裁的斗争中，纸上的宪法敌不过独裁者的刺刀。\"",
            enText = "\"In the struggle between democracy and dictatorship, the Constitution on paper \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_24.png"
        ),
        MorningReadBean(
            zhText = "“自由的保证是什么?是对自己不再感到羞耻。\"",
            enText = "\"What is the guarantee of freedom? It is no longer ashamed of yourself. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_25.png"
        ),
        MorningReadBean(
            zhText = "“什么样的人致敬，对什么样的人追怀。\"",
            enText = "\"What kind of people salute, what kind of people to remember. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_26.png"
        ),
        MorningReadBean(
            zhText = "“冬天已经到来，春天还会远吗\"",
            enText = "\"Winter has come, can spring be far behind“",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_27.png"
        ),
        MorningReadBean(
            zhText = "“大胆的假设，小心的求证；认真的做事，严肃的做人。\"",
            enText = "\"Bold hypothesis, careful verification; serious work, serious life. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_28.png"
        ),
        MorningReadBean(
            zhText = "“手段的不纯洁，必然导致目的的不纯洁。\"",
            enText = "\"The impure means inevitably lead to the impure purpose. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_29.png"
        ),
        MorningReadBean(
            zhText = "“战争即和平，自由即奴役，无知即力量。\"",
            enText = "\"War is peace, freedom is slavery, ignorance is power. \"",
            bg = "http://images.example/mipmap-hdpi/bg_morningread_30.png"
        )
    )

    /**
     * One quote card: the two texts are shown as they are, and bg is a full URL whose last path
     * segment also names the cached file.
     */
    data class MorningReadBean(
        val zhText:String,
        val enText:String,
        val bg:String
    )

    /**
     * Created on first use under the app's private files directory, so cached images need no
     * storage permission and are removed with the app's data.
     */
    private val imageDir:File by lazy{
        val file = File(BaseConstant.context.filesDir,"image")
        if(!file.exists()){
            file.mkdirs()
        }
        return@lazy file
    }

    /**
     * A single queue shared by all downloads, so concurrent requests are scheduled by Volley
     * rather than each opening its own threads.
     */
    private val volley = Volley.newRequestQueue(BaseConstant.context)

    /**
     * On a cache hit, call runs synchronously and null is returned, leaving nothing to cancel. On
     * a miss, the returned request can be cancelled by the caller, and either call or fail runs
     * later on Volley's delivery thread.
     */
    fun downImage(url:String, call:((bitmap: Bitmap)->Unit), fail:(()->Unit)): ImageRequest? {
        // The cache key is only the last path segment, for example bg_morningread_01.png for the
        // first bean. Two URLs ending in the same file name therefore share one cached file.
        val name = url.substringAfterLast("/")
        // Checked again on every call because the lazy value only ensured the directory existed
        // when it was first created, and the directory may have been removed since.
        if(!imageDir.exists()){
            imageDir.mkdirs()
        }
        val file = File(imageDir,name)
        // Use the cached copy if it decodes to a valid image, otherwise drop it and download again
        if(file.exists()){
            // A bounds-only decode reads the image header without allocating pixels, which makes
            // it a cheap test that the file is a readable image.
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath,options)
            // A truncated or corrupt file gives non-positive dimensions, and only files that pass
            // this test are trusted for the full decode.
            if(options.outWidth > 0 && options.outHeight > 0) {
                // The same options object is reused for the real decode. No sample size is set, so
                // the cached image is decoded at its stored size.
                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(file.absolutePath,options)
                call.invoke(bitmap)
                return null
            }else{
                // The bad file is deleted so the download below can recreate it under the same
                // name.
                file.delete()
            }
        }
        // Swaps the built-in host for one saved under image_host, falling back to the same
        // default. For example, the first bean's URL becomes the saved host followed by
        // /mipmap-hdpi/bg_morningread_01.png. The screen width and height together with
        // CENTER_CROP let Volley scale the result down to what is needed to fill the screen.
        val imageRequest = ImageRequest(SPUtil.getInstance().getString("image_host", "http://images.example") + url.removePrefix("http://images.example"), Response.Listener<Bitmap> {
            if(!file.exists()){
                file.createNewFile()
            }
            // The bitmap reaches the caller before it is written to disk, so a write failure does
            // not affect the caller.
            call.invoke(it)
            // PNG is lossless, so the quality argument has no effect and the saved file passes the
            // bounds check on the next call.
            FileOutputStream(file).use { fileOutput ->
                it.compress(Bitmap.CompressFormat.PNG,100,fileOutput)
            }
        },BaseConstant.displayMetrics.widthPixels,BaseConstant.displayMetrics.heightPixels,ImageView.ScaleType.CENTER_CROP,
            Bitmap.Config.ARGB_8888,Response.ErrorListener { fail.invoke() })
        // Queueing starts the request. Nothing here deduplicates requests, so two calls for the
        // same URL both download it.
        volley.add(imageRequest)
        return imageRequest
    }
}
