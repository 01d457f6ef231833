/*
 * Turns a stop's id and name into a web address slug, a full address or a sitemap entry, and wraps
 * the page address in an app indexing Indexable.
 */
package app.util;

import com.telravan.soriabus.model.base.Parada;
import com.google.firebase.appindexing.Indexable;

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
        String deAccented = org.apache.commons.lang3.StringUtils.stripAccents(path);
        // Example: "Estación Norte" becomes "Estacion-Norte" here and "estacion-norte" after
        // lowercasing; slashes are dropped and double hyphens removed.
        String hyphenated = deAccented.replace(" ", "-").replace("/", "").replace("--", "");
        String encoded = org.apache.commons.lang3.StringUtils.lowerCase(hyphenated);
        String url = "https://transit-web.example/parada/" + stop.getId() + "/" + encoded;
        if (asSitemapEntry) {
            return "<url><loc>" + url + "</loc><changefreq>always</changefreq></url>";
        }
        return (asFullUrl) ? url : encoded;
    }

    public static String buildPageUrl(Parada stop) {
        // Passing false for both flags makes buildStopPath return only the slug, which goes after
        // the id.
        return "https://transit-web.example/parada/"+stop.getId()+"/" +
                buildStopPath(stop, false, false);
    }

    public static Indexable buildShareLink(Parada stop) {
        String message = "Soria Bus: Horarios de la parada " + stop.getId() +" - "+ stop.getName();
        String webLink = buildPageUrl(stop);

        Indexable.Builder shortLinkBuilder = new Indexable.Builder();
        // The name and the description both carry the stop name; the URL comes from buildPageUrl.
        shortLinkBuilder.setName("Soria Bus: " + stop.getName());
        Indexable.Builder describedBuilder =
                shortLinkBuilder.setDescription(message);
        describedBuilder.setUrl(webLink);
        return describedBuilder.build();
    }
}
