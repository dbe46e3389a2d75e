package com.example.domain.model

/**
 * Système d'écriture tamazight berbère (Tifinagh Unicode).
 * Plage : U+2D30 à U+2D67.
 * 31 lettres standard.
 *
 * @param code      Point de code Unicode (valeur Int)
 * @param glyph     Caractère Unicode Tifinagh
 * @param sound     Son approximatif standard
 * @param officialName  Nom officiel de la lettre
 * @param order     Position dans l'alphabet (1-31)
 */
enum class TifinaghLetter(
    val code: Int,
    val glyph: Char,
    val sound: String,
    val officialName: String,
    val order: Int
) {
    /**
     * code and glyph must name the same code point: fromCode and fromChar use separate maps, so a
     * mismatch makes the two lookups disagree. Codes skip values (0x2D32 is absent), so only these
     * 31 glyphs pass validation; order runs 1 to 31 regardless of the gaps.
     */
    YA        (0x2D30, 'ⴰ', "a",   "YA",     1),
    YAB       (0x2D31, 'ⴱ', "b",   "YAB",    2),
    YAG       (0x2D33, 'ⴳ', "g",   "YAG",    3),
    YAD       (0x2D37, 'ⴷ', "d",   "YAD",    4),
    YADD      (0x2D39, 'ⴹ', "ḍ",   "YADD",   5),
    YEY       (0x2D3B, 'ⴻ', "ə/e", "YEY",    6),
    YAF       (0x2D3C, 'ⴼ', "f",   "YAF",    7),
    YAK       (0x2D3D, 'ⴽ', "k",   "YAK",    8),
    YAH       (0x2D40, 'ⵀ', "h",   "YAH",    9),
    YAHH      (0x2D43, 'ⵃ', "ħ",   "YAHH",  10),
    YAQ       (0x2D47, 'ⵇ', "q",   "YAQ",   11),
    YI        (0x2D49, 'ⵉ', "i",   "YI",    12),
    YAZH      (0x2D4A, 'ⵊ', "ž",   "YAZH",  13),
    YAL       (0x2D4D, 'ⵍ', "l",   "YAL",   14),
    YAM       (0x2D4E, 'ⵎ', "m",   "YAM",   15),
    YAN       (0x2D4F, 'ⵏ', "n",   "YAN",   16),
    YANG      (0x2D51, 'ⵑ', "ŋ",   "YANG",  17),
    YU        (0x2D53, 'ⵓ', "u",   "YU",    18),
    YAR       (0x2D54, 'ⵔ', "r",   "YAR",   19),
    YARR      (0x2D55, 'ⵕ', "ṛ",   "YARR",  20),
    YAS       (0x2D59, 'ⵙ', "s",   "YAS",   21),
    YASS      (0x2D5A, 'ⵚ', "ṣ",   "YASS",  22),
    YASH      (0x2D5B, 'ⵛ', "š",   "YASH",  23),
    YAT       (0x2D5C, 'ⵜ', "t",   "YAT",   24),
    YATT      (0x2D5F, 'ⵟ', "ṭ",   "YATT",  25),
    YAW       (0x2D61, 'ⵡ', "w",   "YAW",   26),
    YAY       (0x2D62, 'ⵢ', "y",   "YAY",   27),
    YAZ       (0x2D63, 'ⵣ', "z",   "YAZ",   28),
    YAZZ      (0x2D65, 'ⵥ', "ẓ",   "YAZZ",  29),
    YE        (0x2D66, 'ⵦ', "e",   "YE",    30),
    YO        (0x2D67, 'ⵧ', "o",   "YO",    31);

    /**
     * Both maps use associateBy, which keeps the last entry on a duplicate key, so two constants
     * sharing a code or glyph would leave one unreachable. isValidTifinaghString returns false for
     * an empty string.
     */
    companion object {
        /** Index par code Unicode */
        private val codeMap: Map<Int, TifinaghLetter> =
            entries.associateBy { it.code }

        /** Recherche par code Unicode (Int) */
        fun fromCode(code: Int): TifinaghLetter? =
            codeMap[code]

        /** Index par caractère Unicode */
        private val glyphMap: Map<Char, TifinaghLetter> =
            entries.associateBy { it.glyph }

        /** Recherche par caractère Unicode */
        fun fromChar(glyph: Char): TifinaghLetter? =
            glyphMap[glyph]

        /** Validation : la lettre est-elle autorisée ? */
        fun isAllowed(glyph: Char): Boolean =
            glyphMap.containsKey(glyph)

        /** Validation : le code Unicode est-il autorisé ? */
        fun isAllowedCode(code: Int): Boolean =
            codeMap.containsKey(code)

        /** Validation d'une chaîne Tifinagh : non vide et toutes les lettres sont autorisées */
        fun isValidTifinaghString(str: String): Boolean =
            str.isNotEmpty() && str.all { isAllowed(it) }
    }
}
