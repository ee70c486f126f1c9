package app.html;

/**
 * A panel whose content is HTML markup fetched from a URL.
 */
public interface HtmlUrlProvider {
    /**
     * HtmlMessagePanel returns null here when its data held no url.
     */
    String getUrl();
}
