/*
 * Shows one mod taken from JiggeryPokery.currentMcpackMod (title, description, favorite checkbox
 * and an asset image) and lets the user install it. The download button works in two presses. The
 * first press runs a two-second coroutine on the main thread that relabels the button and sets
 * isFileLoaded. The next press copies the pack from the assets "vizor/" folder into filesDir and
 * offers it to other apps through an ACTION_VIEW intent. The favorite checkbox writes to the
 * "LikeHolder" preferences and to the shared mod object that the list fragments read.
 */
package mer.maid.communal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the mod held in JiggeryPokery.currentMcpackMod. Every read uses !!, so that field must be
 * set before this activity starts.
 */
class Doss_Hammock_274 : AppCompatActivity(){
    /**
     * Target copy in filesDir. It is assigned on every download-button press, so it is set before
     * loadMcpackMinecraft and startMinecraftApplication read it.
     */
    var mcpackMinecraft: File? = null
    /**
     * False until the two-second phase ends, and it decides whether a press starts that phase or
     * installs. It is not saved, so a new activity instance starts at false again.
     */
    var isFileLoaded: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mcpack_activity)
        // The request is made only when the permission is denied, with request code 1. The result
        // is not handled here, so the screen loads either way.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
        val mcpackTitle = findViewById<TextView>(R.id.title_mcpack_mod)
        mcpackTitle.text = JiggeryPokery.currentMcpackMod!!.title
        val mcpackDesc = findViewById<TextView>(R.id.desc_mcpack_mod)
        mcpackDesc.text = JiggeryPokery.currentMcpackMod!!.description
        val mcpackIsFavorite = findViewById<CheckBox>(R.id.isfavorite_mcpack)
        mcpackIsFavorite.isChecked = JiggeryPokery.currentMcpackMod!!.isFavorite
        val mcpackImage = findViewById<ImageView>(R.id.image_mcpack)
        // The image name is resolved under the assets "vizor/" folder, the same folder the pack is
        // copied from. use closes the stream after decoding.
        mcpackImage.setImageBitmap(assets.open("vizor/" + JiggeryPokery.currentMcpackMod!!.imageName).use { BitmapFactory.decodeStream(it) })
        findViewById<ImageView>(R.id.back_image).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                super@Doss_Hammock_274.onBackPressed()
            }

        })
        findViewById<CheckBox>(R.id.isfavorite_mcpack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The preference key is the mod's favoriteKey. The in-memory flag is also updated, so
                // lists that re-filter on resume see the change without reading preferences again.
                getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).edit().putBoolean(JiggeryPokery.currentMcpackMod!!.favoriteKey, findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked).commit()
                JiggeryPokery.currentMcpackMod?.isFavorite = findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked
            }

        })
        findViewById<Button>(R.id.download_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The path is filesDir plus packName; for example, packName "x.mcpack" gives
                // filesDir/x.mcpack.
                mcpackMinecraft = File(filesDir, JiggeryPokery.currentMcpackMod!!.packName)
                if(isFileLoaded){
                    loadMcpackMinecraft(JiggeryPokery.currentMcpackMod!!.packName)
                }else{
                    // Shows a short "download" phase before the pack can be installed
                    CoroutineScope(Dispatchers.Main).launch {
                        findViewById<Button>(R.id.download_btn).text = "Downloading..."
                        // Turning off clicks during the delay keeps a second press from starting
                        // another coroutine.
                        findViewById<Button>(R.id.download_btn).isClickable = false
                        // delay suspends the coroutine without blocking the main thread, so the UI
                        // stays responsive.
                        delay(2000)
                        findViewById<Button>(R.id.download_btn).text = "Install"
                        isFileLoaded = true
                        findViewById<Button>(R.id.download_btn).isClickable = true
                    }
                }
            }
        })
    }
    private fun startMinecraftApplication(){
        var uriMcPack = Uri.fromFile(mcpackMinecraft)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriMcPack = FileProvider.getUriForFile(baseContext, "mer.maid.communal.fileProvider", mcpackMinecraft!!)
        }
        val intentMinecraft = Intent(android.content.Intent.ACTION_VIEW)
        intentMinecraft.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            intentMinecraft.setDataAndType(uriMcPack, "application/octet-stream")
            // These grants let the receiving app open the content URI without holding a storage
            // permission of its own.
            intentMinecraft.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            startActivity(intentMinecraft)
        } catch (e: java.lang.Exception) {
            // If no app handles the pack, startActivity throws and the same intent is reused with
            // the game's store page. Assigning data clears the type set earlier, so the link opens
            // as a plain URL.
            intentMinecraft.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")
            startActivity(intentMinecraft)
        }
    }

    /**
     * Copies the named asset to mcpackMinecraft in 1 KB chunks, then hands the copy to
     * startMinecraftApplication.
     */
    fun loadMcpackMinecraft(mcpackNameAssets: String) {
        try {
            val inputStream = assets.open("vizor/" + mcpackNameAssets)
            val outputStream = FileOutputStream(mcpackMinecraft)
            val buf = ByteArray(1024)
            var len: Int
            try {
                // read returns -1 at the end of the stream, and the loop stops at any count that
                // is not positive.
                while (inputStream.read(buf).also { len = it } > 0) {
                    outputStream.write(buf,0, len)
                }
            }finally {
                inputStream.close()
                outputStream.close()
                // The launch runs only after both streams are closed, so the receiving app sees a
                // complete file.
                startMinecraftApplication()
            }
        }catch (e:Exception){

        }
    }
}
