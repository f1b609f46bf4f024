// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.net;

public class PLKRequest {

    // prefix of URLs given without a scheme
    public static String PLKRequestPrefixURL = "";
}
