/*
 * Plain holder for one API result's text fields, links and flags.
 */
package unnamed;

public class ApiResult {
    public String title;
    public String description;
    public Boolean isPublic;
    public String link;
    public String category;
    public String author;
    public Boolean isEnabled;
    public String url;
}
