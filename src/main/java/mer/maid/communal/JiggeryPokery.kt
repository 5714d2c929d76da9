/*
 * Shows the main screen. On creation it stores itself as the shared companion context and opens
 * the mcpackitems destination. Two buttons then switch between that list and the favorites
 * destination, restyling themselves to mark the active one. The companion fields are shared across
 * the app: arrayListModMcpack is filled by the loading activity before this one starts, and
 * currentMcpackMod stays null until something assigns it. Back is redirected to the home screen,
 * so this activity is left in the background rather than finished.
 */
package mer.maid.communal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import mer.maid.communal.data.ModMcpack

class JiggeryPokery : AppCompatActivity() {
    companion object {
        @JvmStatic
        lateinit var arrayListModMcpack: ArrayList<ModMcpack>
        @JvmStatic
        lateinit var context : Context
        @JvmStatic
        var currentMcpackMod : ModMcpack? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        context = this
        val navController = findNavController(R.id.navigatiofragment)
        navController.navigate(R.id.mcpackitems)
        findViewById<Button>(R.id.mods_btn).setOnClickListener {
            // Pops one destination off the back stack, which returns from favorites to the list
            // opened in onCreate.
            navController.navigateUp()
            selectorBackgrondForButton(true)
        }
        findViewById<Button>(R.id.favorite_btn).setOnClickListener {
            navController.navigate(R.id.mcpackfavoriteitems)
            selectorBackgrondForButton(false)
        }


    }
    /**
     * The chosen button gets black text and the button_src_fav background, and the other gets grey
     * text and button_src; isSelected mirrors the same choice.
     */
    private fun selectorBackgrondForButton(isModsButton: Boolean){
        if (isModsButton){
            findViewById<Button>(R.id.mods_btn).setTextColor(Color.parseColor("#000000"))
            findViewById<Button>(R.id.mods_btn).setBackgroundResource(R.drawable.button_src_fav)
            findViewById<Button>(R.id.favorite_btn).setBackgroundResource(R.drawable.button_src)
            findViewById<Button>(R.id.favorite_btn).setTextColor(Color.parseColor("#ADADAD"))
            findViewById<Button>(R.id.mods_btn).isSelected = true
            findViewById<Button>(R.id.favorite_btn).isSelected = false
        } else{
            findViewById<Button>(R.id.mods_btn).setTextColor(Color.parseColor("#ADADAD"))
            findViewById<Button>(R.id.favorite_btn).setTextColor(Color.parseColor("#000000"))
            findViewById<Button>(R.id.mods_btn).setBackgroundResource(R.drawable.button_src)
            findViewById<Button>(R.id.favorite_btn).setBackgroundResource(R.drawable.button_src_fav)
            findViewById<Button>(R.id.mods_btn).isSelected = false
            findViewById<Button>(R.id.favorite_btn).isSelected = true
        }
    }

    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


}
