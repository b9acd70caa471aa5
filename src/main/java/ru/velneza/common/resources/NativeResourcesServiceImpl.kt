/*
 * Turns resource paths into Compose values (text styles, colors and dp sizes) using the parser,
 * variant and theme it inherits from ResourcesServiceImpl. Colors are looked up under the current
 * theme, while sizes, weights, fonts and line heights come from the configured variant. The
 * bundled font families are built once in the companion object and are chosen by the font name
 * stored under the path.
 */
package ru.velneza.common.resources

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only the Compose-typed getters are defined here; string, int and color-string lookups and the
 * injected parser come from the abstract base.
 */
class NativeResourcesServiceImpl : ResourcesServiceImpl() {

    companion object {
        /**
         * Twelve faces, normal and italic for each weight from Thin to Black, so Compose can match
         * any of these weight and style requests.
         */
        val roboto = FontFamily(
            Font(com.dorsatix.velneria.R.font.roboto_thin, FontWeight.Thin, FontStyle.Normal),
            Font(com.dorsatix.velneria.R.font.roboto_thin_italic, FontWeight.Thin, FontStyle.Italic),
            Font(com.dorsatix.velneria.R.font.roboto_light, FontWeight.Light, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.roboto_light_italic,
                FontWeight.Light,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.roboto_regular, FontWeight.Normal, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.roboto_regular_italic,
                FontWeight.Normal,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.roboto_medium, FontWeight.Medium, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.roboto_medium_italic,
                FontWeight.Medium,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.roboto_bold, FontWeight.Bold, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.roboto_bold_italic,
                FontWeight.Bold,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.roboto_black, FontWeight.Black, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.roboto_black_italic,
                FontWeight.Black,
                FontStyle.Italic
            )
        )

        /**
         * Same twelve faces as roboto; getTextStyle maps "NotoSans" to notoSansCondensed, not to
         * this family.
         */
        val notoSans = FontFamily(
            Font(com.dorsatix.velneria.R.font.notosans_thin, FontWeight.Thin, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_thinitalic,
                FontWeight.Thin,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.notosans_light, FontWeight.Light, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_lightitalic,
                FontWeight.Light,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.notosans_regular, FontWeight.Normal, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_regularitalic,
                FontWeight.Normal,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.notosans_medium, FontWeight.Medium, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_mediumitalic,
                FontWeight.Medium,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.notosans_bold, FontWeight.Bold, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_bolditalic,
                FontWeight.Bold,
                FontStyle.Italic
            ),
            Font(com.dorsatix.velneria.R.font.notosans_black, FontWeight.Black, FontStyle.Normal),
            Font(
                com.dorsatix.velneria.R.font.notosans_blackitalic,
                FontWeight.Black,
                FontStyle.Italic
            )
        )

        /**
         * Only two upright faces, Normal and SemiBold, so Compose must match other weights or
         * italic requests against these two.
         */
        val notoSansCondensed = FontFamily(
            Font(com.dorsatix.velneria.R.font.notosans_semicondensed, FontWeight.Normal, FontStyle.Normal),
            Font(com.dorsatix.velneria.R.font.notosans_semicondensedsemibold, FontWeight.SemiBold, FontStyle.Normal)
        )
    }

    /**
     * Each attribute missing from the YAML becomes Unspecified or null, which leaves it to be
     * inherited when styles merge. For path "title", the color comes from theme key
     * "title.text.color" and the rest from variant keys such as "title.text.size", so a stored 16
     * gives 16.sp. A font_and value other than "Roboto" or "NotoSans" leaves fontFamily null.
     */
    override fun getTextStyle(path: String) = path.run {
        // FontWeight accepts only 1 to 1000, so a stored weight outside that range throws here.
        TextStyle(
            color = yamlParser.getColorLong(theme, "$path.text.color")
                ?.let { Color(it) } ?: Color.Unspecified,
            fontSize = yamlParser.getInt(variant, "$path.text.size")
                ?.sp ?: TextUnit.Unspecified,
            fontWeight = yamlParser.getInt(variant, "$path.text.weight")
                ?.let { FontWeight(it) },
            fontFamily = when (yamlParser.getString(variant, "$path.text.font_and")) {
                "Roboto" -> roboto
                "NotoSans" -> notoSansCondensed
                else -> null
            },
            lineHeight = yamlParser.getInt(variant, "$path.text.line_height")
                ?.sp ?: TextUnit.Unspecified
        )
    }

    /**
     * Reads "<path>.modifier.color" from the current theme, and a missing entry gives
     * Color.Unspecified rather than an error.
     */
    override fun getColor(path: String) = path.run {
        yamlParser.getColorLong(theme, "$path.modifier.color")?.let { Color(it) } ?: Color.Unspecified
    }

    /**
     * Uses the inherited getInt, so a missing key yields 0 and becomes 0.dp, not Unspecified.
     */
    override fun getDimen(path: String) = path.run { getInt(path).dp }
}
