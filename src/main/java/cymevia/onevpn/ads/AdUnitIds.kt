/*
 * Keeps bare ad unit and placement ids, with no network prefix, and exposes them in small fixed
 * groups. Each group is built once when the object is first used. GRID_ENABLED can be read from
 * anywhere but written only inside this object.
 */
package cymevia.onevpn.ads


object AdUnitIds {

    /**
     * Its setter is private, and no code in this object assigns it, so it stays true.
     */
    var GRID_ENABLED: Boolean = true
        private set

    private const val ADMOB_BANNER_A: String = "YOUR_ADMOB_UNIT_ID_1"
    private const val ADMOB_BANNER_B: String = "YOUR_ADMOB_UNIT_ID_2"
    private const val ADMOB_BANNER_C: String = "YOUR_ADMOB_UNIT_ID_3"

    private const val FB_BANNER_A: String = "YOUR_FB_PLACEMENT_ID_1"
    private const val FB_BANNER_B: String = "YOUR_FB_PLACEMENT_ID_2"
    private const val FB_BANNER_C: String = "YOUR_FB_PLACEMENT_ID_3"
    private const val FB_BANNER_D: String = "YOUR_FB_PLACEMENT_ID_4"
    private const val FB_BANNER_E: String = "YOUR_FB_PLACEMENT_ID_5"

    private const val ADMOB_NATIVE_A: String = "YOUR_ADMOB_UNIT_ID_4"
    private const val ADMOB_NATIVE_B: String = "YOUR_ADMOB_UNIT_ID_5"
    private const val ADMOB_NATIVE_C: String = "YOUR_ADMOB_UNIT_ID_6"
    private const val ADMOB_NATIVE_D: String = "YOUR_ADMOB_UNIT_ID_7"

    private const val FB_NATIVE_A: String = "YOUR_FB_PLACEMENT_ID_6"
    private const val FB_NATIVE_B: String = "YOUR_FB_PLACEMENT_ID_7"
    private const val FB_NATIVE_C: String = "YOUR_FB_PLACEMENT_ID_8"

    private const val ADMOB_REWARD_A: String = "YOUR_ADMOB_UNIT_ID_8"

    /**
     * The strings carry no network tag, so which network an id belongs to shows only in the name
     * of the constant: groupOne holds admob, fb, admob.
     */
    val groupOne: List<String> =
            listOf(ADMOB_BANNER_C, FB_BANNER_D, ADMOB_BANNER_B)
    val groupTwo: List<String> =
            listOf(ADMOB_NATIVE_B, FB_BANNER_E, ADMOB_NATIVE_A)
    val groupFive: List<String> = listOf(FB_NATIVE_A, ADMOB_NATIVE_C)
    /**
     * This group pairs the reward unit with an fb native placement.
     */
    val groupFour: List<String> = listOf(ADMOB_REWARD_A, FB_NATIVE_C)
    val groupThree: List<String> = listOf(FB_NATIVE_B, ADMOB_NATIVE_D)

    /**
     * Private, and no member of this object reads it.
     */
    private val groupSix: List<String> =
            listOf(
                    FB_BANNER_A,
                    FB_BANNER_B,
                    FB_BANNER_C, ADMOB_BANNER_A)
}
