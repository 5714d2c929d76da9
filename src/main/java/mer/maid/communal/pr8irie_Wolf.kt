/*
 * Shows a loading screen while mod data is read in the background. A lifecycle-bound coroutine
 * fills six placeholder bars, one every 500 ms, so after about three seconds it opens
 * JiggeryPokery and finishes itself. If the activity is destroyed first, that coroutine is
 * cancelled and no navigation happens. Separately, a GlobalScope coroutine that is not tied to
 * this activity reads apron.json from assets and appends up to twenty ModMcpack entries to the
 * shared list.
 */
package mer.maid.communal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mer.maid.communal.data.ModMcpack

import org.json.JSONObject

class pr8irie_Wolf : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading_activity)
        lifecycleScope.launch{
            delay(500)
            findViewById<ImageView>(R.id.rec1).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec2).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec3).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec4).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec5).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec6).setImageResource(R.drawable.solid_loading_rect)
            val intent = Intent(baseContext, JiggeryPokery::class.java)
            startActivity(intent)
            finish()
        }

        // Replaces the shared list on every creation, before the loader starts, so entries from an
        // earlier run are discarded.
        JiggeryPokery.arrayListModMcpack = ArrayList()
        GlobalScope.launch {
            val mod_str = applicationContext.assets.open("apron.json").bufferedReader().use{
                it.readText()
            }
            // Entries that are missing or fail to parse are skipped
            for (u in 0..19){
                try {
                    // Entries are looked up under the string keys "0" to "19" inside the
                    // z68pus_list object, and each is turned back into JSON text for Gson to map
                    // onto ModMcpack.
                    JiggeryPokery.arrayListModMcpack.add(Gson().fromJson(JSONObject(mod_str).getJSONObject("z68pus_list").getJSONObject(u.toString()).toString(), ModMcpack::class.java))
                    // The favorite flag is restored from private preferences keyed by favoriteKey,
                    // defaulting to false.
                    JiggeryPokery.arrayListModMcpack.last().isFavorite = getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).getBoolean(JiggeryPokery.arrayListModMcpack.last().favoriteKey, false)
                }catch (e: Exception){

                }
            }
        }





    }
}
