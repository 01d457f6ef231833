package app.util;

import com.telravan.soriabus.model.base.Parada;
import com.google.firebase.l.i;

/**
 * Provides methods to build the web links and the indexing data of a stop.
 *
 */
public class StopLinks {
    /**
     * Builds the path part of the stop's web address, the full web address or its sitemap entry.
     */
    public static String buildStopPath(Parada stop, boolean asSitemapEntry, boolean asFullUrl) {
        String path = stop.getName();
        String deAccented = h.a.a.a.b_2.c(path);
        // Spaces become hyphens and slashes are removed, then any double hyphen is dropped
        // entirely.
        String hyphenated = deAccented.replace(" ", "-").replace("/", "").replace("--", "");
        String encoded = h.a.a.a.b_2.b(hyphenated);
        String url = "https://transit-web.example/parada/" + stop.getId() + "/" + encoded;
        if (asSitemapEntry) {
            // The sitemap entry takes priority over asFullUrl when both are true.
            return "<url><loc>" + url + "</loc><changefreq>always</changefreq></url>";
        }
        return (asFullUrl) ? url : encoded;
    }

    public static String buildPageUrl(Parada stop) {
        // Builds the address from the encoded path only, so the prefix and id appear once.
        return "https://transit-web.example/parada/"+stop.getId()+"/" +
                buildStopPath(stop, false, false);
    }

    public static i buildShareLink(Parada stop) {
        String message = "Soria Bus: Horarios de la parada " + stop.getId() +" - "+ stop.getName();
        String webLink = buildPageUrl(stop);

        com.google.firebase.l.j.c_2 shortLinkBuilder = com.google.firebase.l.j.d_2.a();
        shortLinkBuilder.c("Soria Bus: " + stop.getName());
        com.google.firebase.l.j.c_2 describedBuilder =
                ((com.google.firebase.l.j.b_2) shortLinkBuilder).g(message);
        describedBuilder.d(webLink);
        return ((com.google.firebase.l.j.b_2) describedBuilder).a();
    }
}
