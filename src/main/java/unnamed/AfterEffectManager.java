/*
 * Keeps the app's catalogue of after-effect animations. It reads an XML list of categories and
 * items from a cache folder under the app's files directory, downloading it from the server or
 * copying the bundled copy when needed, and fills the static lists categories, items and
 * recentItems. initialize runs loadXml, then parseXmlFile or downloadXml, then
 * loadCategoriesAndItems followed by loadRecentXml; that order matters because a recent entry is
 * kept only when it matches a loaded item. Per-item settings are stored in preferences keyed by
 * folder/json and override the XML values on load, and recently used items persist in a second XML
 * file rewritten on each change.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The roots and the three lists are static, so every instance shares them. Each constructor call
 * rewrites the roots from its own context and reloads the lists, so the most recent load replaces
 * whatever an earlier instance put there.
 */
public class AfterEffectManager {
    /**
     * Used for the files directory, the device language, preference access through AppFlags and
     * for enqueuing downloads.
     */
    private Context context;

    /**
     * Both names are relative: xmlFileName is joined to localRoot, serverRoot and localAppRoot,
     * and recentXmlFileName only to localRoot. They are set in initialize, which the constructor
     * calls, so they are never read unset through a constructed instance.
     */
    private String xmlFileName;
    private String recentXmlFileName;

    /**
     * Set to recentFolder by addRecentCategory on every catalogue load; otherwise changed only
     * through setCurrentTag.
     */
    private String currentTag;

    /**
     * Base for the catalogue and every image URL, built as serverRoot/folder/file; which host it
     * points at depends on AppFlags.isDebugServer at initialize time.
     */
    public static String serverRoot;
    /**
     * Root of the files bundled with the app, checked through AppUtils.resourceExists and copied
     * with AppUtils.copyResourceToFile rather than read as normal files.
     */
    public static String localAppRoot;
    /**
     * Cache directory every local path is built under; isUnderLocalRoot rejects catalogue entries
     * whose paths resolve outside it.
     */
    public static String localRoot;
    /**
     * Serves both as the folder of the synthetic recent category and as the folder of the delete
     * entry, which is recognised by this folder plus the thumbnail delete.png.
     */
    public static String recentFolder = "0_recent";

    private String language;

    /**
     * Rebuilt on each catalogue load with the recent category always at index 0, followed by the
     * categories from the XML in document order.
     */
    public static ArrayList<AfterEffectItemCategory> categories = new ArrayList<>();
    /**
     * Holds only items that passed the path check and the language filter; mergeLockedFlag,
     * findItem and the tag methods search it by folder/json or by tag.
     */
    public static ArrayList<AfterEffectItemData> items = new ArrayList<>();
    /**
     * Most recent entry first; when not empty it ends with the delete entry, which addRecentItem
     * and loadRecentItems both maintain.
     */
    public static ArrayList<AfterEffectItemData> recentItems = new ArrayList<>();

    public AfterEffectManager(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Picks between the cached catalogue and a fresh download. When the file exists, parseXmlFile
     * decides whether to use it; parse or I/O errors are only logged, which can leave the lists
     * cleared or partly filled.
     */
    private void loadXml() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        String xmlFileWithPath = String.format("%s/%s",
                localRoot, xmlFileName);
        boolean isFileExist = AppUtils.fileExists(xmlFileWithPath);
        DebugLog.debug(DebugLog.currentMethodName(), "file:%s, isFileExist:%s", xmlFileWithPath, isFileExist);
        if (isFileExist) {
            try {
                parseXmlFile(xmlFileWithPath);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
            }
        } else {
            // The empty version means no cached copy is known, so if the download fails,
            // downloadXml's failure handler always tries to copy the bundled catalogue.
            downloadXml("");
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * A missing recent file leaves recentItems exactly as it was; it is not cleared here, only
     * inside loadRecentItems.
     */
    private void loadRecentXml() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String xmlFileWithPath = String.format("%s/%s",
                localRoot, recentXmlFileName);
        DebugLog.debug(DebugLog.currentMethodName(), "file:%s", xmlFileWithPath);

        boolean isFileExist = AppUtils.fileExists(xmlFileWithPath);
        DebugLog.debug(DebugLog.currentMethodName(), "isFileExist:%s", isFileExist);
        if (isFileExist) {
            try {
                loadRecentItems(xmlFileWithPath);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
            }
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Looks up the item with the same folder and json in items and copies its locked value onto
     * the recent entry. Returns true only when a match was found, so it depends on items already
     * being loaded; with an empty items list every recent entry returns false.
     */
    private boolean mergeLockedFlag(AfterEffectItemData afterEffectItemData) {
        boolean check = false;
        for (int i = 0; i < items.size(); i++) {
            AfterEffectItemData afterEffectItemData_ = items.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData_:%s", afterEffectItemData_);
            if (afterEffectItemData.folder.equals(afterEffectItemData_.folder)
                    && afterEffectItemData.json.equals(afterEffectItemData_.json)) {
                afterEffectItemData.locked = afterEffectItemData_.locked;
                check = true;
                break;
            }
        }

        return check;
    }

    /**
     * Decides between the cached catalogue and a fresh download by comparing the version stored in
     * the cached file with the one in IntroUpdater.appConfig.
     */
    private void parseXmlFile(String xmlFileWithPath)
            throws IOException, ParserConfigurationException, SAXException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "file:%s", xmlFileWithPath);

        String afterEffectVersion = AppUtils.readXmlVersion(xmlFileWithPath, false);
        String newVersionAfterEffect = IntroUpdater.appConfig.getAfterEffectVersion();
        DebugLog.debug(DebugLog.currentMethodName(), "afterEffectVersion:%s, newVersionAfterEffect:%s",
                afterEffectVersion, newVersionAfterEffect);
        // Download when both versions are non-empty and compareToVersionSlot(cached, 0) returns
        // anything but 0, or whenever the config version is empty. Only when the config version is
        // set and either the cached version is empty or the comparison returns 0 is the cached
        // file parsed. The cached version is passed on so the failure handler can weigh the
        // bundled copy against it.
        if (!afterEffectVersion.equals("") && !newVersionAfterEffect.equals("")
                && IntroUpdater.appConfig.compareToVersionSlot(afterEffectVersion, 0) != 0) {
            downloadXml(afterEffectVersion);
        } else if (newVersionAfterEffect.equals("")) {
            downloadXml(afterEffectVersion);
        } // if
        else {
            // Main catalogue first, then recent items, because loadRecentItems keeps only entries
            // mergeLockedFlag finds in items.
            loadCategoriesAndItems(xmlFileWithPath);
            loadRecentXml();
        } // else

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Enqueues the catalogue download into localRoot and returns without waiting. The lists are
     * not refreshed by this call; they change only when onComplete or onFailure runs.
     * afterEffectVersion is the version of the cached copy, or empty when there is none.
     */
    public void downloadXml(final String afterEffectVersion) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String urlWithPath = String.format("%s/%s",
                serverRoot, xmlFileName);
        String destination = localRoot;
        DebugLog.debug(DebugLog.currentMethodName(), "url:%s, destinationDirectory:%s",
                urlWithPath, destination);
        // A local class so the callbacks can read afterEffectVersion and the enclosing instance's
        // roots and file names.
        class MyDownloadCallback extends DownloadCallback {
            @Override
            public void onStart(int downloadId, long totalBytes) {
                super.onStart(downloadId, totalBytes);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
            }

            @Override
            public void onCancel(int downloadId) {
                super.onCancel(downloadId);
            }

            @Override
            public void onProgress(int downloadId, long totalBytes, long bytesWritten) {
                super.onProgress(downloadId, totalBytes, bytesWritten);
            }

            @Override
            public void onComplete(int downloadId, String filePath) {
                super.onComplete(downloadId, filePath);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);
                try {
                    loadCategoriesAndItems(filePath);
                    loadRecentXml();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(int downloadId, int code, String message) {
                super.onFailure(downloadId, code, message);
                DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s",
                        downloadId, code, message);

                // fall back to the copy bundled with the app
                String srcFile = String.format("%s/%s", localAppRoot, xmlFileName);
                String destination = String.format("%s/%s", localRoot, xmlFileName);
                String afterEffectVersionForApk = AppUtils.readXmlVersion(srcFile, true);
                int compareTo = AppUtils.compareVersions(afterEffectVersionForApk, afterEffectVersion);
                DebugLog.debug(DebugLog.currentMethodName(), "afterEffectVersionForApp:%s, afterEffectVersion:%s, compareTo:%d",
                        afterEffectVersionForApk, afterEffectVersion, compareTo);

                try {
                    // copy the bundled file when no version is known or the bundled one is newer
                    if (afterEffectVersion.equals("") || compareTo > 0) {
                        // mkdir creates only the last level, so this relies on the parent files
                        // directory already existing.
                        File f = new File(localRoot);
                        f.mkdir();
                        boolean isFileExistForApk = AppUtils.resourceExists(srcFile);
                        DebugLog.debug(DebugLog.currentMethodName(), "localFileForApp:%s, isFileExistForApp:%s, localFile:%s",
                                srcFile, isFileExistForApk, destination);
                        if (isFileExistForApk) {
                            AppUtils.copyResourceToFile(srcFile, destination);
                        } // if
                    } // if
                    // Runs even when nothing was copied, loading the existing cached file; if
                    // there is no file at all, the open fails, the exception is logged and the
                    // lists stay as they were.
                    loadCategoriesAndItems(destination);
                    loadRecentXml();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
                }
            }
        }

        // The destination is a directory; onComplete receives the full path of the written file
        // from the downloader.
        AppUtils.enqueueDownload(context, urlWithPath, destination, new MyDownloadCallback());

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Sets the roots and file names, reads the device language and loads the catalogue. It is
     * public, so calling it again re-runs the whole load and rewrites the shared static roots.
     */
    public void initialize() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        // The cache lives in the BlackBox folder inside the app's private files directory.
        localRoot = String.format("%s/BlackBox", context.getFilesDir());
        localAppRoot = String.format("/after-effects");
        String domain = AppFlags.isDebugServer ? "www.effects-host.example" : "effects-tv.example";
        // The server layout mirrors the local cache: serverRoot/folder/file maps to
        // localRoot/folder/file.
        serverRoot = String.format("https://%s/BlackBox", domain);
        xmlFileName = "after_effects.xml";
        recentXmlFileName = "after_effects_recent.xml";
        DebugLog.debug(DebugLog.currentMethodName(), "rootLocal:%s, rootLocalForApp:%s, rootServer:%s, xmlAfterEffect:%s",
                localRoot, localAppRoot, serverRoot,
                xmlFileName);
        // Read once per initialize; items whose language attribute does not contain this value are
        // left out of items and recentItems until the next initialize.
        language = AppUtils.getLanguage(context);
        DebugLog.debug(DebugLog.currentMethodName(), "language:%s", language);
        loadXml();

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Adds the synthetic recent category. It is called right after categories is cleared, so it
     * always lands at index 0, and it resets currentTag to recentFolder on every load.
     */
    private void addRecentCategory() throws IOException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        AfterEffectItemCategory afterEffectItemCategory = new AfterEffectItemCategory();
        afterEffectItemCategory.folder = recentFolder;
        afterEffectItemCategory.thumbnail = "recent.png";
        afterEffectItemCategory.selectedThumbnail = "recent_selected.png";
        setCurrentTag(afterEffectItemCategory.folder);
        // Creates localRoot/0_recent so the category images and the delete image have a place to
        // be copied or downloaded to.
        new File(localRoot, afterEffectItemCategory.folder).mkdir();
        categories.add(afterEffectItemCategory);

        // The recent category's images go through the same local, bundled, server lookup as the
        // XML categories.
        downloadCategoryImages(afterEffectItemCategory);

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Parses the main catalogue at fileWithPath into categories and items, creating local folders
     * and fetching missing images along the way. Any exception leaves the lists in whatever state
     * they reached, since each list is cleared before it is refilled.
     */
    private void loadCategoriesAndItems(String fileWithPath)
            throws IOException, ParserConfigurationException, SAXException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "file:%s", fileWithPath);

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        FileInputStream fileInputStream = new FileInputStream(fileWithPath);
        Document doc;
        try {
            // The stream is closed in finally so a parse failure does not leave the file open; the
            // exception still reaches the caller.
            doc = docBuilder.parse(fileInputStream);
        } finally {
            fileInputStream.close();
        }

        // Locate the Node
        Element element = doc.getDocumentElement();

        // Populate after effect category
        categories.clear();
        // Recent category first, then every category element found anywhere in the document.
        addRecentCategory();
        NodeList nodeList = element.getElementsByTagName("category");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            AfterEffectItemCategory afterEffectItemCategory = new AfterEffectItemCategory();
            NamedNodeMap namedNodeMap = node.getAttributes();
            // Attributes are matched by exact name and unknown ones are ignored; a missing
            // attribute leaves the field at the AfterEffectItemCategory default.
            for (int j = 0; j < namedNodeMap.getLength(); j++) {
                Node attribute = namedNodeMap.item(j);
                if (attribute.getNodeName().contentEquals("folder"))
                    afterEffectItemCategory.folder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("thumbnail"))
                    afterEffectItemCategory.thumbnail = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("selected"))
                    afterEffectItemCategory.selectedThumbnail = attribute.getNodeValue();
            }

            String categoryFolder = String.format("%s/%s", localRoot, afterEffectItemCategory.folder);
            // Each path is canonicalised, so a folder or image name such as ../other that resolves
            // outside localRoot drops the whole category before any folder is created or image
            // fetched for it.
            if (!isUnderLocalRoot(categoryFolder)
                    || !isUnderLocalRoot(String.format("%s/%s", categoryFolder, afterEffectItemCategory.thumbnail))
                    || !isUnderLocalRoot(String.format("%s/%s", categoryFolder, afterEffectItemCategory.selectedThumbnail))) {
                DebugLog.debug(DebugLog.currentMethodName(), "skipping category outside %s:%s", localRoot, afterEffectItemCategory);
                continue;
            }

            // Creates the category folder and its images subfolder; mkdir does nothing when the
            // folder already exists.
            File f = new File(localRoot, afterEffectItemCategory.folder);
            f.mkdir();
            f = new File(String.format("%s/%s", localRoot, afterEffectItemCategory.folder),
                    "images");
            f.mkdir();

            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemCategory:%s", afterEffectItemCategory);
            categories.add(afterEffectItemCategory);

            // Copies or downloads both category images into the category folder when they are not
            // cached yet.
            downloadCategoryImages(afterEffectItemCategory);
        }

        // Populate after effect items
        items.clear();
        // getElementsByTagName searches all descendants, so data elements are collected wherever
        // they sit, not grouped under their category.
        nodeList = element.getElementsByTagName("data");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            AfterEffectItemData afterEffectItemData = new AfterEffectItemData();
            NamedNodeMap namedNodeMap = node.getAttributes();
            for (int j = 0; j < namedNodeMap.getLength(); j++) {
                Node attribute = namedNodeMap.item(j);
                DebugLog.debug(DebugLog.currentMethodName(), "attribute.getNodeName():%s, j:%d", attribute.getNodeName(), j);
                if (attribute.getNodeName().contentEquals("folder"))
                    afterEffectItemData.folder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("thumbnail"))
                    afterEffectItemData.thumbnail = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("json"))
                    afterEffectItemData.json = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("autocomplete"))
                    afterEffectItemData.autocomplete = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("acceleration"))
                    afterEffectItemData.acceleration = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("loop"))
                    afterEffectItemData.loop = Boolean.parseBoolean(attribute.getNodeValue());
                // Expects four colon-separated numbers x:y:width:height; fewer parts throw
                // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException,
                // both aborting the whole load.
                if (attribute.getNodeName().contentEquals("position")) {
                    String[] sourcePos = attribute.getNodeValue().split(":");
                    afterEffectItemData.videoSourcePosition.x = Double.parseDouble(sourcePos[0]);
                    afterEffectItemData.videoSourcePosition.y = Double.parseDouble(sourcePos[1]);
                    afterEffectItemData.videoSourcePosition.width = Double.parseDouble(sourcePos[2]);
                    afterEffectItemData.videoSourcePosition.height = Double.parseDouble(sourcePos[3]);
                }
                if (attribute.getNodeName().contentEquals("language"))
                    afterEffectItemData.language = attribute.getNodeValue();
                // A non-integer value throws NumberFormatException and aborts the load, like a
                // malformed position.
                if (attribute.getNodeName().contentEquals("images_count"))
                    afterEffectItemData.imagesCount = Integer.parseInt(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("locked"))
                    afterEffectItemData.locked = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("audio_folder"))
                    afterEffectItemData.audioFolder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("audio_mp3"))
                    afterEffectItemData.audioMp3 = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("dynamic_text"))
                    afterEffectItemData.dynamicText = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("license"))
                    afterEffectItemData.license = attribute.getNodeValue();
            }

            // load custom autocomplete, acceleration and loop settings
            String animationName = String.format("%s/%s", afterEffectItemData.folder, afterEffectItemData.json);
            // Stored settings for folder/json override the XML flags and position. The value has
            // the form autocomplete/acceleration/loop/x:y:width:height as written by
            // saveRecentPrefs, and an empty result means nothing was stored.
            String configAfterEffect = AfterEffectManager.getConfig(context, animationName);
            if (!configAfterEffect.equals("")) {
                String[] configAfterEffectSplit = configAfterEffect.split("/");
                afterEffectItemData.autocomplete = Boolean.parseBoolean(configAfterEffectSplit[0]);
                afterEffectItemData.acceleration = Boolean.parseBoolean(configAfterEffectSplit[1]);
                afterEffectItemData.loop = Boolean.parseBoolean(configAfterEffectSplit[2]);
                // Commas are turned into dots so numbers stored with a comma decimal separator
                // still parse; for example 0,50:0,25:1,00:1,00 becomes 0.50:0.25:1.00:1.00. Fewer
                // than four slash-separated parts throw and abort the load.
                configAfterEffectSplit[3] = configAfterEffectSplit[3].replace(",", ".");
                String[] sourcePos = configAfterEffectSplit[3].split(":");
                afterEffectItemData.videoSourcePosition.x = Double.parseDouble(sourcePos[0]);
                afterEffectItemData.videoSourcePosition.y = Double.parseDouble(sourcePos[1]);
                afterEffectItemData.videoSourcePosition.width = Double.parseDouble(sourcePos[2]);
                afterEffectItemData.videoSourcePosition.height = Double.parseDouble(sourcePos[3]);
            }

            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

            String itemFolder = String.format("%s/%s", localRoot, afterEffectItemData.folder);
            // Same containment rule as for categories, applied to the item folder and thumbnail;
            // the json name is not checked.
            if (!isUnderLocalRoot(itemFolder)
                    || !isUnderLocalRoot(String.format("%s/%s", itemFolder, afterEffectItemData.thumbnail))) {
                DebugLog.debug(DebugLog.currentMethodName(), "skipping item outside %s:%s", localRoot, afterEffectItemData);
                continue;
            }

            // A missing or empty language shows the item everywhere; otherwise a substring test
            // decides, so an attribute of en,fr admits a device language of fr.
            if (afterEffectItemData.language == null
                    || afterEffectItemData.language.equals("")
                    || afterEffectItemData.language.contains(language)) {
                items.add(afterEffectItemData);
            }

            // Thumbnail handling below runs for every item that passed the path check, including
            // items the language filter left out of items.
            String urlWithPathThumbnail = String.format("%s/%s/%s",
                    serverRoot, afterEffectItemData.folder, afterEffectItemData.thumbnail);
            String folderWithFileThumbnail = String.format("%s/%s",
                    localRoot, afterEffectItemData.folder);
            String localFileThumbnail = String.format("%s/%s",
                    folderWithFileThumbnail, afterEffectItemData.thumbnail);

            String folderWithFileThumbnailForApp = String.format("%s/%s",
                    localAppRoot, afterEffectItemData.folder);
            String localFileThumbnailForApp = String.format("%s/%s",
                    folderWithFileThumbnailForApp, afterEffectItemData.thumbnail);

            // download thumbnail
            boolean isFileExistThumbnail = AppUtils.fileExists(localFileThumbnail);
            // Order of sources: an existing cached file is used as is, otherwise the bundled copy
            // is copied in, and only when neither exists is the server asked.
            if (!isFileExistThumbnail) {
                boolean isFileExistForAppThumbnail = AppUtils.resourceExists(localFileThumbnailForApp);
                DebugLog.debug(DebugLog.currentMethodName(), "isFileExistThumbnail:%s, localFileThumbnail:%s",
                        isFileExistThumbnail, localFileThumbnail);
                DebugLog.debug(DebugLog.currentMethodName(), "isFileExistForAppThumbnail:%s, localFileThumbnailForApp:%s",
                        isFileExistForAppThumbnail, localFileThumbnailForApp);
                if (isFileExistForAppThumbnail) {
                    AppUtils.copyResourceToFile(localFileThumbnailForApp, localFileThumbnail);
                } else {
                    // Only logs; the thumbnail is not retried on failure, so a missing image is
                    // fetched again on the next load because the cached file is still absent.
                    class MyDownloadCallback extends DownloadCallback {
                        @Override
                        public void onStart(int downloadId, long totalBytes) {
                            super.onStart(downloadId, totalBytes);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
                        }

                        @Override
                        public void onCancel(int downloadId) {
                            super.onCancel(downloadId);
                        }

                        @Override
                        public void onProgress(int downloadId, long totalBytes, long bytesWritten) {
                            super.onProgress(downloadId, totalBytes, bytesWritten);
                        }

                        @Override
                        public void onComplete(int downloadId, String filePath) {
                            super.onComplete(downloadId, filePath);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);
                        }

                        @Override
                        public void onFailure(int downloadId, int code, String message) {
                            super.onFailure(downloadId, code, message);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s",
                                    downloadId, code, message);
                        }
                    }

                    // The download target is the item folder, so the thumbnail ends up next to the
                    // other files of that item.
                    AppUtils.enqueueDownload(context, urlWithPathThumbnail,
                            folderWithFileThumbnail, new MyDownloadCallback());
                }
            }
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Parses the recent file into recentItems using the same attribute rules and settings override
     * as the main catalogue, keeping only entries that still exist in items, plus any delete
     * entry.
     */
    private void loadRecentItems(String fileWithPath)
            throws IOException, ParserConfigurationException, SAXException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "file:%s", fileWithPath);

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        FileInputStream fileInputStream = new FileInputStream(fileWithPath);
        Document doc;
        try {
            doc = docBuilder.parse(fileInputStream);
        } finally {
            fileInputStream.close();
        }
        Element element = doc.getDocumentElement();

        // Populate after effect items
        recentItems.clear();
        // Entries are taken in file order, which saveRecentXml writes most recent first.
        NodeList nodeList = element.getElementsByTagName("data");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            AfterEffectItemData afterEffectItemData = new AfterEffectItemData();
            NamedNodeMap namedNodeMap = node.getAttributes();
            for (int j = 0; j < namedNodeMap.getLength(); j++) {
                Node attribute = namedNodeMap.item(j);
                DebugLog.debug(DebugLog.currentMethodName(), "attribute.getNodeName():%s, j:%d", attribute.getNodeName(), j);
                if (attribute.getNodeName().contentEquals("folder"))
                    afterEffectItemData.folder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("thumbnail"))
                    afterEffectItemData.thumbnail = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("json"))
                    afterEffectItemData.json = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("autocomplete"))
                    afterEffectItemData.autocomplete = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("acceleration"))
                    afterEffectItemData.acceleration = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("loop"))
                    afterEffectItemData.loop = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("position")) {
                    String[] sourcePos = attribute.getNodeValue().split(":");
                    afterEffectItemData.videoSourcePosition.x = Double.parseDouble(sourcePos[0]);
                    afterEffectItemData.videoSourcePosition.y = Double.parseDouble(sourcePos[1]);
                    afterEffectItemData.videoSourcePosition.width = Double.parseDouble(sourcePos[2]);
                    afterEffectItemData.videoSourcePosition.height = Double.parseDouble(sourcePos[3]);
                }
                if (attribute.getNodeName().contentEquals("language"))
                    afterEffectItemData.language = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("images_count"))
                    afterEffectItemData.imagesCount = Integer.parseInt(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("locked"))
                    afterEffectItemData.locked = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("audio_folder"))
                    afterEffectItemData.audioFolder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("audio_mp3"))
                    afterEffectItemData.audioMp3 = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("dynamic_text"))
                    afterEffectItemData.dynamicText = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("license"))
                    afterEffectItemData.license = attribute.getNodeValue();
            }

            // load custom autocomplete, acceleration and loop settings
            String animationName = String.format("%s/%s", afterEffectItemData.folder, afterEffectItemData.json);
            String configAfterEffect = AfterEffectManager.getConfig(context, animationName);
            if (!configAfterEffect.equals("")) {
                // autocomplete/acceleration/loop/position
                String[] configAfterEffectSplit = configAfterEffect.split("/");
                afterEffectItemData.autocomplete = Boolean.parseBoolean(configAfterEffectSplit[0]);
                afterEffectItemData.acceleration = Boolean.parseBoolean(configAfterEffectSplit[1]);
                afterEffectItemData.loop = Boolean.parseBoolean(configAfterEffectSplit[2]);
                configAfterEffectSplit[3] = configAfterEffectSplit[3].replace(",", ".");
                String[] sourcePos = configAfterEffectSplit[3].split(":");
                afterEffectItemData.videoSourcePosition.x = Double.parseDouble(sourcePos[0]);
                afterEffectItemData.videoSourcePosition.y = Double.parseDouble(sourcePos[1]);
                afterEffectItemData.videoSourcePosition.width = Double.parseDouble(sourcePos[2]);
                afterEffectItemData.videoSourcePosition.height = Double.parseDouble(sourcePos[3]);
            }

            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
            String itemFolder = String.format("%s/%s", localRoot, afterEffectItemData.folder);
            // Entries pointing outside localRoot are dropped before they can be kept or have
            // thumbnails fetched.
            if (!isUnderLocalRoot(itemFolder)
                    || !isUnderLocalRoot(String.format("%s/%s", itemFolder, afterEffectItemData.thumbnail))) {
                DebugLog.debug(DebugLog.currentMethodName(), "skipping item outside %s:%s", localRoot, afterEffectItemData);
                continue;
            }
            if (afterEffectItemData.language == null
                    || afterEffectItemData.language.equals("")
                    || afterEffectItemData.language.contains(language)) {
                // Recent entries do not store a locked flag in the file, so the value comes from
                // the matching catalogue item.
                boolean checkRecentAfterEffect = mergeLockedFlag(afterEffectItemData);
                DebugLog.debug(DebugLog.currentMethodName(), "checkRecentAfterEffect:%s", checkRecentAfterEffect);
                // An entry is kept when it matches a catalogue item or is the delete entry;
                // entries whose item was removed from the catalogue or filtered by language drop
                // out here.
                if (checkRecentAfterEffect ||
                        (afterEffectItemData.folder.equals(recentFolder) && afterEffectItemData.thumbnail.equals("delete.png"))
                ) {
                    recentItems.add(afterEffectItemData);
                }
            }

            // As in loadCategoriesAndItems, thumbnails are ensured for every entry that passed the
            // path check, kept or not.
            String urlWithPathThumbnail = String.format("%s/%s/%s",
                    serverRoot, afterEffectItemData.folder, afterEffectItemData.thumbnail);
            String folderWithFileThumbnail = String.format("%s/%s",
                    localRoot, afterEffectItemData.folder);
            String localFileThumbnail = String.format("%s/%s",
                    folderWithFileThumbnail, afterEffectItemData.thumbnail);

            String folderWithFileThumbnailForApp = String.format("%s/%s",
                    localAppRoot, afterEffectItemData.folder);
            String localFileThumbnailForApp = String.format("%s/%s",
                    folderWithFileThumbnailForApp, afterEffectItemData.thumbnail);

            // download thumbnail
            boolean isFileExistThumbnail = AppUtils.fileExists(localFileThumbnail);
            if (!isFileExistThumbnail) {
                boolean isFileExistForAppThumbnail = AppUtils.resourceExists(localFileThumbnailForApp);
                DebugLog.debug(DebugLog.currentMethodName(), "isFileExistThumbnail:%s, localFileThumbnail:%s",
                        isFileExistThumbnail, localFileThumbnail);
                DebugLog.debug(DebugLog.currentMethodName(), "isFileExistForAppThumbnail:%s, localFileThumbnailForApp:%s",
                        isFileExistForAppThumbnail, localFileThumbnailForApp);
                if (isFileExistForAppThumbnail) {
                    AppUtils.copyResourceToFile(localFileThumbnailForApp, localFileThumbnail);
                } else {
                    class MyDownloadCallback extends DownloadCallback {
                        @Override
                        public void onStart(int downloadId, long totalBytes) {
                            super.onStart(downloadId, totalBytes);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
                        }

                        @Override
                        public void onCancel(int downloadId) {
                            super.onCancel(downloadId);
                        }

                        @Override
                        public void onProgress(int downloadId, long totalBytes, long bytesWritten) {
                            super.onProgress(downloadId, totalBytes, bytesWritten);
                        }

                        @Override
                        public void onComplete(int downloadId, String filePath) {
                            super.onComplete(downloadId, filePath);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);
                        }

                        @Override
                        public void onFailure(int downloadId, int code, String message) {
                            super.onFailure(downloadId, code, message);
                            DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s",
                                    downloadId, code, message);
                        }
                    }

                    AppUtils.enqueueDownload(context, urlWithPathThumbnail,
                            folderWithFileThumbnail, new MyDownloadCallback());
                }
            }
        }

        // Keeps the delete entry last. If the file had none, or entries were dropped so it no
        // longer ends with one, a fresh one is appended; an empty list gets none.
        if (recentItems.size() > 0) {
            AfterEffectItemData lastItem = recentItems.get(recentItems.size() - 1);
            if (!(lastItem.folder.equals(recentFolder) && lastItem.thumbnail.equals("delete.png"))) {
                addDeleteRecentItem();
            } // if
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Returns true only when path resolves to localRoot itself or somewhere inside it. Canonical
     * paths collapse .. segments and follow symbolic links, so a folder of ../x resolves next to
     * localRoot and fails.
     */
    private static boolean isUnderLocalRoot(String path) throws IOException {
        String base = new File(localRoot).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The appended separator stops a sibling folder that shares the prefix, such as
        // BlackBoxOld next to BlackBox, from passing.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Appends the delete entry to recentItems, marked by recentFolder plus delete.png, after
     * copying the bundled delete.png into the recent folder. It does not check for an existing
     * delete entry, so callers decide when to add it.
     */
    public void addDeleteRecentItem() throws IOException {
        AfterEffectItemData afterEffectItemData;
        afterEffectItemData = new AfterEffectItemData();
        afterEffectItemData.folder = recentFolder;
        afterEffectItemData.thumbnail = "delete.png";
        afterEffectItemData.json = "delete.png";
        String srcFileFolder = String.format("%s/%s", localAppRoot, afterEffectItemData.folder);
        String destFileFolder = String.format("%s/%s", localRoot, afterEffectItemData.folder);
        // json is also delete.png, so the entry's preference key in saveRecentPrefs becomes
        // 0_recent/delete.png.
        AppUtils.copyResourceToFile(String.format("%s/%s", srcFileFolder, afterEffectItemData.thumbnail),
                String.format("%s/%s", destFileFolder, afterEffectItemData.thumbnail));
        recentItems.add(afterEffectItemData);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    /**
     * Changes the selected flag of the first item whose tag equals tag; items with a null tag
     * never match. tag must not be null, since equals is called on it.
     */
    public void setItemSelectedByTag(String tag, boolean selected) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "tag2:%s", tag);
        for (int i = 0; i < items.size(); i++) {
            AfterEffectItemData afterEffectItemData = items.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
            if (tag.equals(afterEffectItemData.tag)) {
                afterEffectItemData.selected = selected;
                break;
            } // if
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Sets the tag of the first item carrying tag back to null so it stops matching later tag
     * lookups; nothing is persisted.
     */
    public void clearItemTag(String tag) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "tag2:%s", tag);
        for (int i = 0; i < items.size(); i++) {
            AfterEffectItemData afterEffectItemData = items.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
            if (tag.equals(afterEffectItemData.tag)) {
                afterEffectItemData.tag = null;
                break;
            } // if
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Finds the item whose folder/json equals animationName. When none matches, a fresh
     * AfterEffectItemData is returned rather than null, so callers get default field values
     * instead of a failure.
     */
    public AfterEffectItemData findItem(String animationName) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "animationName:%s", animationName);

        AfterEffectItemData afterEffectItemData = new AfterEffectItemData();

        for (int i = 0; i < items.size(); i++) {
            AfterEffectItemData afterEffectItemData_ = items.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
            if (animationName.equals(String.format("%s/%s", afterEffectItemData_.folder, afterEffectItemData_.json))) {
                afterEffectItemData = afterEffectItemData_;
                break;
            } // if
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());

        return afterEffectItemData;
    }

    /**
     * Removes the cached catalogue; the next initialize finds no file and goes straight to
     * downloadXml with an empty version.
     */
    public void deleteXmlFile() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String filePath = String.format("%s/%s",
                localRoot, xmlFileName);
        boolean isFileExist = AppUtils.fileExists(filePath);
        DebugLog.debug(DebugLog.currentMethodName(), "file:%s, isFileExist:%s", filePath, isFileExist);
        if (isFileExist) {
            File file = new File(filePath);
            file.delete();
        } // if

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Returns the shared static list itself, so changes made by the caller show up in this manager
     * and in every other instance.
     */
    public ArrayList<AfterEffectItemData> getRecentItems() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        for (int i = 0; i < recentItems.size(); i++) {
            AfterEffectItemData afterEffectItemData = recentItems.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());

        return recentItems;
    }

    /**
     * Rewrites the whole recent file from the given list. Only folder, thumbnail, json, the three
     * flags, images_count and dynamic_text are written; position goes to preferences through
     * saveRecentPrefs, and locked is restored from items on reload.
     */
    private void saveRecentXml(ArrayList<AfterEffectItemData> recentItems) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String recentFile = String.format("%s/%s", localRoot, recentXmlFileName);

        File file = new File(recentFile);
        try {
            // createNewFile does nothing when the file already exists; opening the
            // FileOutputStream below truncates it either way.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
        }

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fileOutputStream, "UTF-8");

            // Writes an XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument(null, Boolean.valueOf(true));
            // Turns on indented output through the standard XmlPull feature name, so each data
            // element gets its own line.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "resources");

            // The list order is kept, so loadRecentItems reads the entries back in the same
            // most-recent-first order.
            for (int i = 0; i < recentItems.size(); i++) {
                AfterEffectItemData afterEffectItemData = recentItems.get(i);
                DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

                serializer.startTag(null, "data");
                serializer.attribute(null, "folder", afterEffectItemData.folder);
                serializer.attribute(null, "thumbnail", afterEffectItemData.thumbnail);
                serializer.attribute(null, "json", afterEffectItemData.json);
                serializer.attribute(null, "autocomplete",
                        String.format("%s", afterEffectItemData.autocomplete));
                serializer.attribute(null, "acceleration",
                        String.format("%s", afterEffectItemData.acceleration));
                serializer.attribute(null, "loop",
                        String.format("%s", afterEffectItemData.loop));
                serializer.attribute(null, "images_count",
                        String.format("%d", afterEffectItemData.imagesCount));
                serializer.attribute(null, "dynamic_text",
                        String.format("%s", afterEffectItemData.dynamicText));
                serializer.endTag(null, "data");
            } // for(i

            serializer.endTag(null, "resources");
            serializer.endDocument();

            serializer.flush();

            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
        }

        // start - for debugging
        File savedFile = new File(recentFile);
        // Reads the file back in 8-character chunks and logs it, so the log shows exactly what the
        // next loadRecentItems will parse.
        char[] buffer = new char[8];
        String savedXml = "";
        FileReader fin = null;
        try {
            fin = new FileReader(savedFile);
            int size = 0;
            while ((size = fin.read(buffer)) != -1) {
                System.out.println("read size : " + size);
                String str = new String(buffer, 0, size);
                savedXml += str;
            }
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug(DebugLog.currentMethodName(), savedXml);
        // end - for debugging

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Stores each recent entry's flags and position under folder/json, the same key getConfig is
     * queried with when the catalogue loads, so these values override the XML on every later load.
     */
    private void saveRecentPrefs(ArrayList<AfterEffectItemData> recentItems) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        for (int i = 0; i < recentItems.size(); i++) {
            AfterEffectItemData afterEffectItemData = recentItems.get(i);
            // configAfterEffect = autocomplete/acceleration/loop/position
            String key = String.format("%s/%s", afterEffectItemData.folder, afterEffectItemData.json);
            // Locale.ENGLISH fixes the decimal dot and %.02f rounds to two places; for example
            // true, false, true with position 0.333, 0, 1, 0.5 becomes
            // true/false/true/0.33:0.00:1.00:0.50.
            String value = String.format(Locale.ENGLISH, "%s/%s/%s/%.02f:%.02f:%.02f:%.02f",
                    afterEffectItemData.autocomplete,
                    afterEffectItemData.acceleration,
                    afterEffectItemData.loop,
                    afterEffectItemData.videoSourcePosition.x,
                    afterEffectItemData.videoSourcePosition.y,
                    afterEffectItemData.videoSourcePosition.width,
                    afterEffectItemData.videoSourcePosition.height
            );
            DebugLog.debug(DebugLog.currentMethodName(), "key:%s, value:%s", key, value);
            AfterEffectManager.saveConfig(context, key, value);
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Moves the given item to the front, deduplicating by folder and json, then persists the list
     * to the recent file and to preferences.
     */
    public void addRecentItem(AfterEffectItemData afterEffectItemData) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

        for (int i = 0; i < recentItems.size(); i++) {
            AfterEffectItemData afterEffectItemData_ = recentItems.get(i);
            if (afterEffectItemData_.folder.equals(afterEffectItemData.folder)
                    && afterEffectItemData_.json.equals(afterEffectItemData.json)) {
                recentItems.remove(i);
                break;
            } // if
        } // for

        // Trace: empty list plus A gives [A], then the delete entry makes [A, delete]; adding B
        // gives [B, A, delete]; adding A again removes it and gives [A, B, delete].
        recentItems.add(0, afterEffectItemData);

        // A size of one means the list was empty before this call, which is the only case without
        // a delete entry to keep last.
        if (recentItems.size() == 1) {
            try {
                addDeleteRecentItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The file keeps order and identity while the preferences keep each entry's flags and
        // position; both are rewritten on every change.
        saveRecentXml(recentItems);
        saveRecentPrefs(recentItems);

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Copies selected and locked onto the first recent entry with the same folder and json, then
     * rewrites both stores; without a match the stores are still rewritten unchanged.
     */
    public void updateRecentItem(AfterEffectItemData afterEffectItemData) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

        try {
            for (int i = 0; i < recentItems.size(); i++) {
                AfterEffectItemData afterEffectItemData_ = recentItems.get(i);
                if (afterEffectItemData_.folder.equals(afterEffectItemData.folder)
                        && afterEffectItemData_.json.equals(afterEffectItemData.json)) {
                    recentItems.get(i).selected = afterEffectItemData.selected;
                    recentItems.get(i).locked = afterEffectItemData.locked;
                    break;
                } // if
            } // for

            saveRecentXml(recentItems);
            saveRecentPrefs(recentItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Updates locked only on the in-memory catalogue item; nothing is written here, and
     * mergeLockedFlag copies this value onto recent entries on the next recent load.
     */
    public void updateItemLocked(AfterEffectItemData afterEffectItemData) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);

        for (int i = 0; i < items.size(); i++) {
            AfterEffectItemData afterEffectItemData_ = items.get(i);
            if (afterEffectItemData_.folder.equals(afterEffectItemData.folder)
                    && afterEffectItemData_.json.equals(afterEffectItemData.json)) {
                items.get(i).locked = afterEffectItemData.locked;
                break;
            } // if
        } // for

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Writes one string preference through a new AppFlags instance on each call; keys are
     * folder/json names and values follow the saveRecentPrefs format.
     */
    public static void saveConfig(Context context, String key, String value) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "key:%s, value:%s", key, value);

        AppFlags appFlags = new AppFlags(context);

        appFlags.putStringPref(key, value);

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Reads the preference written by saveConfig; callers treat an empty result as no stored
     * settings for that key.
     */
    public static String getConfig(Context context, String key) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        AppFlags appFlags = new AppFlags(context);

        String configAfterEffect = appFlags.getStringOrEmpty(key);
        DebugLog.debug(DebugLog.currentMethodName(), "key:%s, configAfterEffect:%s", key, configAfterEffect);

        DebugLog.traceEnd(DebugLog.currentMethodName());

        return configAfterEffect;
    }

    /**
     * Looks up the item whose folder/json equals animationName in items and re-reads its settings
     * from the cached catalogue, overwriting any values applied from preferences. Only the first
     * match is updated; errors, such as a missing cached file, are logged.
     */
    public void applyItemConfig(String animationName) {
        DebugLog.traceStart(DebugLog.currentMethodName());

        DebugLog.debug(DebugLog.currentMethodName(), "key:%s", animationName);

        for (int i = 0; i < AfterEffectManager.items.size(); i++) {
            AfterEffectItemData afterEffectItemData = AfterEffectManager.items.get(i);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s", afterEffectItemData);
            if (!animationName.equals(String.format("%s/%s", afterEffectItemData.folder, afterEffectItemData.json))) {
                continue;
            }

            try {
                loadItemConfig(animationName, afterEffectItemData);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(e));
            }

            break;
        } // for(i

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Parses the cached catalogue again and copies the flags, position, audio, dynamic text and
     * license of the matching data element onto the given item.
     */
    private void loadItemConfig(String animationName, AfterEffectItemData afterEffectItemData)
            throws IOException, ParserConfigurationException, SAXException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String xmlFileWithPath = String.format("%s/%s",
                localRoot, xmlFileName);

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        FileInputStream fileInputStream = new FileInputStream(xmlFileWithPath);
        Document doc;
        try {
            doc = docBuilder.parse(fileInputStream);
        } finally {
            fileInputStream.close();
        }

        // Locate the Node
        Element element = doc.getDocumentElement();
        NodeList nodeList = element.getElementsByTagName("data");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            AfterEffectItemData afterEffectItemData_ = new AfterEffectItemData();
            NamedNodeMap namedNodeMap = node.getAttributes();
            for (int j = 0; j < namedNodeMap.getLength(); j++) {
                Node attribute = namedNodeMap.item(j);
                DebugLog.debug(DebugLog.currentMethodName(), "attribute.getNodeName():%s, j:%d", attribute.getNodeName(), j);
                if (attribute.getNodeName().contentEquals("folder"))
                    afterEffectItemData_.folder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("json"))
                    afterEffectItemData_.json = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("autocomplete"))
                    afterEffectItemData_.autocomplete = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("acceleration"))
                    afterEffectItemData_.acceleration = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("loop"))
                    afterEffectItemData_.loop = Boolean.parseBoolean(attribute.getNodeValue());
                if (attribute.getNodeName().contentEquals("position")) {
                    String[] sourcePos = attribute.getNodeValue().split(":");
                    afterEffectItemData_.videoSourcePosition.x = Double.parseDouble(sourcePos[0]);
                    afterEffectItemData_.videoSourcePosition.y = Double.parseDouble(sourcePos[1]);
                    afterEffectItemData_.videoSourcePosition.width = Double.parseDouble(sourcePos[2]);
                    afterEffectItemData_.videoSourcePosition.height = Double.parseDouble(sourcePos[3]);
                }
                if (attribute.getNodeName().contentEquals("audio_folder"))
                    afterEffectItemData_.audioFolder = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("audio_mp3"))
                    afterEffectItemData_.audioMp3 = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("dynamic_text"))
                    afterEffectItemData_.dynamicText = attribute.getNodeValue();
                if (attribute.getNodeName().contentEquals("license"))
                    afterEffectItemData_.license = attribute.getNodeValue();
            }

            // Matching uses folder/json, the same key findItem and getConfig use; elements with
            // other keys are skipped after their attributes are read.
            if (!animationName.equals(String.format("%s/%s", afterEffectItemData_.folder, afterEffectItemData_.json))) {
                continue;
            }

            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData_:%s", afterEffectItemData_);
            // thumbnail, language, imagesCount and locked are left as they were; only the playback
            // and media fields are replaced. If no element matches, the item is not changed.
            afterEffectItemData.autocomplete = afterEffectItemData_.autocomplete;
            afterEffectItemData.acceleration = afterEffectItemData_.acceleration;
            afterEffectItemData.loop = afterEffectItemData_.loop;
            // The whole position object is replaced rather than its fields copied; the source
            // object was created inside this loop and is not shared elsewhere.
            afterEffectItemData.videoSourcePosition = afterEffectItemData_.videoSourcePosition;
            afterEffectItemData.audioFolder = afterEffectItemData_.audioFolder;
            afterEffectItemData.audioMp3 = afterEffectItemData_.audioMp3;
            afterEffectItemData.dynamicText = afterEffectItemData_.dynamicText;
            afterEffectItemData.license = afterEffectItemData_.license;

            break;
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Removes only the file; recentItems in memory is not touched here.
     */
    public void deleteRecentXml() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String filePath = String.format("%s/%s",
                localRoot, recentXmlFileName);
        boolean isFileExist = AppUtils.fileExists(filePath);
        DebugLog.debug(DebugLog.currentMethodName(), "file:%s, isFileExist:%s", filePath, isFileExist);
        if (isFileExist) {
            File file = new File(filePath);
            file.delete();
        } // if

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Empties the in-memory list and deletes the file. Preferences written by saveRecentPrefs
     * remain, so those per-item settings still override the XML on later loads.
     */
    public void clearRecent() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        recentItems.clear();
        deleteRecentXml();

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Makes sure both images of a category exist in its local folder, each looked up independently
     * as cached file, then bundled copy, then server download.
     */
    private void downloadCategoryImages(AfterEffectItemCategory afterEffectItemCategory) throws IOException {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String urlWithPathThumbnail = String.format("%s/%s/%s",
                serverRoot, afterEffectItemCategory.folder, afterEffectItemCategory.thumbnail);
        String urlWithPathSelected = String.format("%s/%s/%s",
                serverRoot, afterEffectItemCategory.folder, afterEffectItemCategory.selectedThumbnail);
        String folderWithFileThumbnail = String.format("%s/%s",
                localRoot, afterEffectItemCategory.folder);
        String localFileThumbnail = String.format("%s/%s",
                folderWithFileThumbnail, afterEffectItemCategory.thumbnail);
        String localFileSelected = String.format("%s/%s",
                folderWithFileThumbnail, afterEffectItemCategory.selectedThumbnail);

        String folderWithFileThumbnailForApp = String.format("%s/%s",
                localAppRoot, afterEffectItemCategory.folder);
        String localFileThumbnailForApp = String.format("%s/%s",
                folderWithFileThumbnailForApp, afterEffectItemCategory.thumbnail);
        String localFileSelectedForApp = String.format("%s/%s",
                folderWithFileThumbnailForApp, afterEffectItemCategory.selectedThumbnail);

        // download thumbnail
        boolean isFileExistThumbnail = AppUtils.fileExists(localFileThumbnail);
        if (!isFileExistThumbnail) {
            boolean isFileExistForAppThumbnail = AppUtils.resourceExists(localFileThumbnailForApp);
            DebugLog.debug(DebugLog.currentMethodName(), "isFileExistThumbnail:%s, localFileThumbnail:%s",
                    isFileExistThumbnail, localFileThumbnail);
            DebugLog.debug(DebugLog.currentMethodName(), "isFileExistForAppThumbnail:%s, localFileThumbnailForApp:%s",
                    isFileExistForAppThumbnail, localFileThumbnailForApp);
            if (isFileExistForAppThumbnail) {
                AppUtils.copyResourceToFile(localFileThumbnailForApp, localFileThumbnail);
            } else {
                class MyDownloadCallback extends DownloadCallback {
                    @Override
                    public void onStart(int downloadId, long totalBytes) {
                        super.onStart(downloadId, totalBytes);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
                    }

                    @Override
                    public void onCancel(int downloadId) {
                        super.onCancel(downloadId);
                    }

                    @Override
                    public void onProgress(int downloadId, long totalBytes, long bytesWritten) {
                        super.onProgress(downloadId, totalBytes, bytesWritten);
                    }

                    @Override
                    public void onComplete(int downloadId, String filePath) {
                        super.onComplete(downloadId, filePath);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);
                    }

                    @Override
                    public void onFailure(int downloadId, int code, String message) {
                        super.onFailure(downloadId, code, message);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s",
                                downloadId, code, message);
                    }
                }

                AppUtils.enqueueDownload(context, urlWithPathThumbnail,
                        folderWithFileThumbnail, new MyDownloadCallback());
            }
        }

        // download selected
        boolean isFileExistSelected = AppUtils.fileExists(localFileSelected);
        // The selected image is checked separately, so a category may have its normal image cached
        // while the selected one is still copied or downloaded.
        if (!isFileExistSelected) {
            boolean isFileExistForAppSelected = AppUtils.resourceExists(localFileSelectedForApp);
            DebugLog.debug(DebugLog.currentMethodName(), "isFileExistSelected:%s, localFileSelected:%s",
                    isFileExistSelected, localFileSelected);
            DebugLog.debug(DebugLog.currentMethodName(), "isFileExistForAppSelected:%s, localFileSelectedForApp:%s",
                    isFileExistForAppSelected, localFileSelectedForApp);
            if (isFileExistForAppSelected) {
                AppUtils.copyResourceToFile(localFileSelectedForApp, localFileSelected);
            } else {
                class MyDownloadCallback extends DownloadCallback {
                    @Override
                    public void onStart(int downloadId, long totalBytes) {
                        super.onStart(downloadId, totalBytes);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, totalBytes:%d", downloadId, totalBytes);
                    }

                    @Override
                    public void onCancel(int downloadId) {
                        super.onCancel(downloadId);
                    }

                    @Override
                    public void onProgress(int downloadId, long totalBytes, long bytesWritten) {
                        super.onProgress(downloadId, totalBytes, bytesWritten);
                    }

                    @Override
                    public void onComplete(int downloadId, String filePath) {
                        super.onComplete(downloadId, filePath);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, filePath:%s", downloadId, filePath);
                    }

                    @Override
                    public void onFailure(int downloadId, int code, String message) {
                        super.onFailure(downloadId, code, message);
                        DebugLog.debug(DebugLog.currentMethodName(), "downloadId:%d, statusCode:%d, errMsg:%s",
                                downloadId, code, message);
                    }
                }

                // Goes to the same category folder as the normal image, only the URL differs.
                AppUtils.enqueueDownload(context, urlWithPathSelected,
                        folderWithFileThumbnail, new MyDownloadCallback());
            }
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Returns the version read from the cached catalogue file in localRoot, the same value
     * parseXmlFile compares against the config version.
     */
    public String getVersion() {
        DebugLog.traceStart(DebugLog.currentMethodName());

        String afterEffectVersion;
        String xmlFileFullPathAfterEffect = String.format("%s/%s", localRoot, xmlFileName);
        afterEffectVersion = AppUtils.readXmlVersion(xmlFileFullPathAfterEffect, false);
        DebugLog.debug(DebugLog.currentMethodName(), "afterEffectVersion:%s", afterEffectVersion);

        DebugLog.traceEnd(DebugLog.currentMethodName());

        return afterEffectVersion;
    }
}
