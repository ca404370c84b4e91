/*
 * Shared keys and result codes for data passed between the controller, the fragments and their
 * ResultReceivers. The string constants name Bundle or intent extras, each under a common
 * package-style prefix so they stay distinct. The int constants are result codes sent through
 * ResultReceiver and switched on in each fragment's onReceiveResult.
 */
package net.fendevo.app;

public class Extra {

    public static final String RR = "net.fendevo.extra.RR";
    public static final String SIGNIN = "net.fendevo.extra.SIGNIN";
    public static final String LOGIN = "net.fendevo.extra.LOGIN";
    public static final String USER = "net.fendevo.extra.USER";
    public static final String PASSWORD = "net.fendevo.extra.PASSWORD";
    public static final String USER_ID = "net.fendevo.extra.USER_ID";
    public static final String YEAR = "net.fendevo.extra.YEAR";
    public static final String MONTH = "net.fendevo.extra.MONTH";

    public static final String SADHANA_FILTER = "net.fendevo.extra.SADHANA_FILTER";
    public static final String ENTRY = "net.fendevo.extra.ENTRY";
    public static final String ENTRY_ID = "net.fendevo.extra.ENTRY_ID";

    public static final String USER_TOTALS = "net.fendevo.extra.USER_TOTALS";
    public static final String SADHANA_ENTRIES = "net.fendevo.extra.SADHANA_ENTRIES";
    public static final String USER_ENTRIES = "net.fendevo.extra.USER_ENTRIES";
    public static final String SEARCH_ENTRIES = "net.fendevo.extra.SEARCH_ENTRIES";
    /**
     * COUNTRY_ENTRIES and CITY_ENTRIES carry the JSON list that CountryFragment and CityFragment
     * parse on REPLY_GETCOUNTRIES and REPLY_GETCITIES.
     */
    public static final String COUNTRY_ENTRIES = "net.fendevo.extra.COUNTRY_ENTRIES";
    /**
     * Constants without public, like this one, are visible only inside net.fendevo.app.
     */
    static final String CITY_ENTRIES = "net.fendevo.extra.CITY_ENTRIES";

    public static final String PAGE = "net.fendevo.extra.PAGE";
    static final String CITY_TERM = "net.fendevo.extra.CITY_TERM";
    /**
     * CITY_NAME, COUNTRY_NAME and COUNTRY_CODE carry a picked value back with REPLY_CITY or
     * REPLY_COUNTRY; an empty name and code mean the country was cleared.
     */
    static final String CITY_NAME = "net.fendevo.extra.CITY_NAME";
    static final String COUNTRY_NAME = "net.fendevo.extra.COUNTRY_NAME";
    static final String COUNTRY_CODE = "net.fendevo.extra.COUNTRY_CODE";
    public static final String SEARCH_TERM = "net.fendevo.extra.SEARCH_TERM";

    // result response codes
    static final int REPLY_SIGNIN = 0;
    /**
     * Codes must stay distinct, since a fragment's switch treats any code equal to its case as
     * that reply.
     */
    static final int REPLY_GETME = 1;
    static final int REPLY_SAVEENTRY = 2;
    static final int REPLY_PROFILE = 3;
    static final int REPLY_ALLSADHANAENTRIES = 4;
    static final int REPLY_USERSADHANA = 5;
    static final int REPLY_LAUNCH = 6;
    static final int REPLY_SEARCHUSERS = 7;
    static final int REPLY_ALLTIMESADHANA = 8;
    static final int REPLY_GETCOUNTRIES = 9;
    static final int REPLY_COUNTRY = 10; // reply when country changed
    static final int REPLY_GETCITIES = 11;
    static final int REPLY_CITY = 12; // reply when city changed
    static final int REPLY_REGISTER = 13;

}
