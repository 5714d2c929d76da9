/*
 * Robolectric tests that drive the app through its loading screen, main list screen and detail
 * screen. Each test seeds favourites in shared preferences, then launches pr8irie_Wolf and waits
 * until the static JiggeryPokery.arrayListModMcpack list is filled. It then advances the main
 * looper so the loading screen starts the main screen. Each later screen is built from the intent
 * the previous one started, so calls must follow the order launch, idle, next, buildActivity. The
 * static list, the preferences and FileProvider's static cache are shared across screens, and the
 * cache is cleared before each test.
 */
package mer.maid.communal

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.ApkAssets
import android.content.res.AssetManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The app with a catalogue that lacks entry "1". */
class MissingEntryApp : Application() {
    /**
     * Reads the real catalogue through resources.assets, which is the Resources' own asset manager
     * rather than the overridden getAssets, so there is no recursion. It drops key "1" from the
     * z68pus_list object and writes the result as the only entry of a temporary APK. That APK is
     * loaded as a fresh AssetManager on first use.
     */
    private val assetsWithoutEntry by lazy {
        val catalogue = JSONObject(resources.assets.open("apron.json").bufferedReader().use { it.readText() })
        // The catalogue has 20 entries, so removing one leaves 19, which is why
        // missingEntryKeepsLaterFavourites waits with launch(19).
        catalogue.getJSONObject("z68pus_list").remove("1")
        val apk = File.createTempFile("catalogue", ".apk")
        ZipOutputStream(apk.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/apron.json"))
            it.write(catalogue.toString().toByteArray())
        }
        AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.path)).build()
    }

    /**
     * Anything that asks the Application for its assets now sees the edited catalogue, which holds
     * nothing but apron.json.
     */
    override fun getAssets(): AssetManager = assetsWithoutEntry
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A getter rather than a stored value, because Robolectric creates a fresh application for
     * each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Favourites are stored here as booleans under "pack_N", where N starts at 1, so "pack_3"
     * marks the third catalogue entry.
     */
    private val prefs get() = app.getSharedPreferences("LikeHolder", Context.MODE_PRIVATE)

    /** FileProvider keeps each authority's roots statically; each test has its own files dir. */
    @Before
    fun forgetProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    /**
     * Advances the paused main looper's clock by millis and runs every task that comes due. With 0
     * it runs only the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each call removes and returns the oldest intent started since the last call, so every
     * started screen must be taken exactly once, in order.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /** Starts the launcher activity and waits for its background read of the catalogue. */
    private fun launch(entries: Int = 20): pr8irie_Wolf {
        val loading = Robolectric.buildActivity(pr8irie_Wolf::class.java).setup().get()
        val until = System.currentTimeMillis() + 10_000
        // The catalogue is read off the main thread, which the looper clock does not drive, so
        // this polls the static list. The ten-second cap makes a stalled read fail the assertions
        // instead of hanging.
        while (JiggeryPokery.arrayListModMcpack.size < entries && System.currentTimeMillis() < until) Thread.sleep(10)
        return loading
    }

    /** The main screen as the loading screen starts it. */
    private fun main(): ActivityController<JiggeryPokery> {
        launch()
        // 3100 ms gets past the point where the loading screen starts the main screen; the first
        // test shows the last bar filled by 3100 ms.
        idle(3100)
        // Building from the started intent gives the main screen exactly the extras the loading
        // screen sent. The idle() call runs any work posted during setup.
        return Robolectric.buildActivity(JiggeryPokery::class.java, next()).setup().also { idle() }
    }

    private fun rows(activity: Activity, id: Int): RecyclerView {
        // Runs pending layout and adapter updates from earlier clicks before the list is looked
        // up.
        idle()
        return activity.findViewById(id)
    }

    /**
     * The !! makes the test fail outright if the row is not laid out.
     */
    private fun row(list: RecyclerView, index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

    /** Taps the row and opens the screen it starts. */
    private fun detail(main: Activity, index: Int, list: Int = R.id.mcpack_item_recycler): ActivityController<Doss_Hammock_274> {
        // The row click starts the detail screen, and next() takes that intent.
        row(rows(main, list), index).performClick()
        return Robolectric.buildActivity(Doss_Hammock_274::class.java, next()).setup()
    }

    @Test
    fun loadingFillsBarsReadsCatalogueAndStartsMain() {
        prefs.edit().putBoolean("pack_3", true).commit()
        val loading = launch()
        // At 600 ms only the first bar has an image, so the bars fill one by one over time.
        idle(600)
        assertNotNull(loading.findViewById<ImageView>(R.id.rec1).drawable)
        assertNull(loading.findViewById<ImageView>(R.id.rec2).drawable)
        idle(2500)
        assertNotNull(loading.findViewById<ImageView>(R.id.rec6).drawable)
        assertEquals("Pack 1", JiggeryPokery.arrayListModMcpack[0].title)
        // Only "pack_3" was set, so only the third item is a favourite.
        assertEquals(listOf(false, false, true), JiggeryPokery.arrayListModMcpack.take(3).map { it.isFavorite })
        assertEquals(JiggeryPokery::class.java.name, next().component!!.className)
        // The loading screen finishes itself once it has started the main screen.
        assertTrue(loading.isFinishing)
    }

    @Test
    @Config(application = MissingEntryApp::class)
    fun missingEntryKeepsLaterFavourites() {
        prefs.edit().putBoolean("pack_3", true).commit()
        launch(19)
        // With entry "1" gone, the former third entry is now at index 1 and is still a favourite.
        // This shows that favourites follow the entry's key, not its list position.
        assertEquals(listOf(false, true), JiggeryPokery.arrayListModMcpack.take(2).map { it.isFavorite })
    }

    @Test
    fun modListShowsEveryEntry() {
        prefs.edit().putBoolean("pack_1", true).commit()
        val list = rows(main().get(), R.id.mcpack_item_recycler)
        assertEquals(20, list.adapter!!.itemCount)
        val first = row(list, 0)
        assertEquals("Pack 1", first.findViewById<TextView>(R.id.title_like_item).text)
        assertEquals("Placeholder pack number 1", first.findViewById<TextView>(R.id.desc_like_item).text)
        assertNotNull(first.findViewById<ImageView>(R.id.image_like_item).drawable)
        assertTrue(first.findViewById<CheckBox>(R.id.like_button).isChecked)
    }

    @Test
    fun tabsSwitchListsAndHighlight() {
        prefs.edit().putBoolean("pack_2", true).commit()
        val main = main().get()
        val mods = main.findViewById<Button>(R.id.mods_btn)
        val favorites = main.findViewById<Button>(R.id.favorite_btn)
        favorites.performClick()
        val list = rows(main, R.id.mcpack_favorite_item)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Pack 2", row(list, 0).findViewById<TextView>(R.id.title_like_item).text)
        // The selected tab gets black text and the other tab gets #ADADAD, as the following switch
        // back confirms.
        assertEquals(Color.BLACK, favorites.currentTextColor)
        assertTrue(favorites.isSelected && !mods.isSelected)
        mods.performClick()
        assertEquals(20, rows(main, R.id.mcpack_item_recycler).adapter!!.itemCount)
        assertEquals(Color.BLACK, mods.currentTextColor)
        assertEquals(Color.parseColor("#ADADAD"), favorites.currentTextColor)
        assertTrue(mods.isSelected && !favorites.isSelected)
    }

    @Test
    fun likeOnRowSavesAndDropsOnlyFromFavourites() {
        val main = main().get()
        row(rows(main, R.id.mcpack_item_recycler), 0).findViewById<CheckBox>(R.id.like_button).performClick()
        assertTrue(prefs.getBoolean("pack_1", false))
        assertTrue(JiggeryPokery.arrayListModMcpack[0].isFavorite)
        // Liking on the full list updates the preference and the model but removes no rows.
        assertEquals(20, JiggeryPokery.arrayListModMcpack.size)
        main.findViewById<Button>(R.id.favorite_btn).performClick()
        val list = rows(main, R.id.mcpack_favorite_item)
        row(list, 0).findViewById<CheckBox>(R.id.like_button).performClick()
        assertFalse(prefs.getBoolean("pack_1", true))
        // Unliking on the favourites list removes the row, clears the preference and also clears
        // the flag in the shared model.
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(JiggeryPokery.arrayListModMcpack[0].isFavorite)
    }

    @Test
    fun backGoesHomeAndKeepsMain() {
        val main = main().get()
        main.onBackPressed()
        // Back starts the home screen instead of finishing, so the main screen stays alive.
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    @Test
    fun detailShowsTappedModAndAsksForStorage() {
        val detail = detail(main().get(), 1).get()
        assertEquals("Pack 2", detail.findViewById<TextView>(R.id.title_mcpack_mod).text)
        assertEquals("Placeholder pack number 2", detail.findViewById<TextView>(R.id.desc_mcpack_mod).text)
        assertNotNull(detail.findViewById<ImageView>(R.id.image_mcpack).drawable)
        assertFalse(detail.findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked)
        // Setting up the detail screen alone requests storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun favouriteOnDetailShowsInBothListsOnReturn() {
        val main = main()
        // The detail screen is opened from the given list while the main screen is paused and
        // stopped, mirroring a real switch between screens. After the favourite is toggled, the
        // back image finishes the detail screen. The main screen is then restarted, so its lists
        // must show the change on return.
        fun toggleFirstAndReturn(list: Int) {
            val detail = detail(main.get(), 0, list)
            main.pause().stop()
            detail.get().findViewById<CheckBox>(R.id.isfavorite_mcpack).performClick()
            detail.get().findViewById<ImageView>(R.id.back_image).performClick()
            assertTrue(detail.get().isFinishing)
            main.restart().start().resume()
        }
        toggleFirstAndReturn(R.id.mcpack_item_recycler)
        assertTrue(prefs.getBoolean("pack_1", false))
        assertTrue(JiggeryPokery.arrayListModMcpack[0].isFavorite)
        assertTrue(row(rows(main.get(), R.id.mcpack_item_recycler), 0).findViewById<CheckBox>(R.id.like_button).isChecked)
        main.get().findViewById<Button>(R.id.favorite_btn).performClick()
        // The second toggle is made from the favourites list and turns pack 1 off again, so that
        // list becomes empty.
        toggleFirstAndReturn(R.id.mcpack_favorite_item)
        assertEquals(0, rows(main.get(), R.id.mcpack_favorite_item).adapter!!.itemCount)
    }

    @Test
    fun downloadThenInstallCopiesPackAndOpensIt() {
        val detail = detail(main().get(), 2).get()
        val button = detail.findViewById<Button>(R.id.download_btn)
        button.performClick()
        idle()
        assertEquals("Downloading...", button.text)
        // While downloading, the button cannot be clicked; after 2000 ms it switches to "Install".
        assertFalse(button.isClickable)
        idle(2000)
        assertEquals("Install", button.text)
        val game = ComponentName("com.mojang.minecraftpe", "Game")
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        // Registers an activity that accepts ACTION_VIEW for application/octet-stream, so the
        // install intent resolves.
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_VIEW, "application/octet-stream").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // With this set, starting an activity that no installed activity can handle throws, so an
        // unresolved intent fails the test.
        shadowOf(app).checkActivities(true)
        button.performClick()
        // Install copies vizor/pack_3.mcpack from the assets into filesDir under the same name.
        val pack = File(detail.filesDir, "pack_3.mcpack")
        assertArrayEquals(detail.assets.open("vizor/pack_3.mcpack").readBytes(), pack.readBytes())
        val open = next()
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The file is shared through the fileProvider authority under its "packs" root, which is
        // why the provider cache is cleared before each test.
        assertEquals(Uri.parse("content://mer.maid.communal.fileProvider/packs/pack_3.mcpack"), open.data)
        assertEquals("application/octet-stream", open.type)
        val grants = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // Only the two grant bits are compared, so any other flags on the intent are ignored.
        assertEquals(grants, open.flags and grants)
    }

    @Test
    fun installWithoutGameOpensStorePage() {
        val detail = detail(main().get(), 0).get()
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"))
        // No game is registered here; only the store page resolves, to a fake browser.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(app).checkActivities(true)
        // Marking the file as loaded makes the click take the install path without downloading.
        // With no game installed, that path opens the store page.
        detail.isFileLoaded = true
        detail.findViewById<Button>(R.id.download_btn).performClick()
        assertEquals(store.data, next().data)
    }
}
