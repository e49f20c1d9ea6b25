/*
 * Holds integer resource identifiers for twenty-one strings in static fields. The fields are not
 * final, so any code can reassign them at runtime.
 */
package res.ids;

public final class StringIds {
    public static int stringOne = 2131821306;
    public static int stringTwo = 2131821307;
    public static int stringThree = 2131821308;
    /**
     * Values run consecutively within each group of fields but jump between groups, so a new entry
     * cannot be derived by adding one to its neighbour.
     */
    public static int stringFour = 2131821326;
    public static int stringFive = 2131821327;
    public static int stringSix = 2131821328;
    public static int stringSeven = 2131821340;
    public static int stringEight = 2131821341;
    public static int stringNine = 2131821342;
    public static int stringTen = 2131821343;
    public static int stringEleven = 2131821344;
    public static int stringTwelve = 2131821345;
    public static int stringThirteen = 2131821346;
    public static int stringFourteen = 2131821549;
    public static int stringFifteen = 2131821550;
    public static int stringSixteen = 2131821551;
    public static int stringSeventeen = 2131821552;
    public static int stringEighteen = 2131821553;
    public static int stringNineteen = 2131821554;
    public static int stringTwenty = 2131821555;
    public static int stringTwentyOne = 2131821768;
}
