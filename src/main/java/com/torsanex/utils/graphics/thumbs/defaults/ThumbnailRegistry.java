/*
 * Loads default GIF thumbnails, keyed by upper-cased type, from a types.properties resource beside
 * the class. getInstance lazily creates one shared registry, and unknown types fall back to the
 * GENERIC entry.
 */
package com.torsanex.utils.graphics.thumbs.defaults;

import com.torsanex.utils.graphics.thumbs.ThumbnailData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThumbnailRegistry {
    private static Log log = LogFactory.getLog(ThumbnailRegistry.class);
    
    private static ThumbnailRegistry _instance;
    private HashMap map;
    
    public synchronized static ThumbnailRegistry getInstance() {
        if (_instance == null)
            _instance = new ThumbnailRegistry();
        return _instance;
    }
    
    private void initDefaults() {
        log.info("init");
        map = new HashMap();
        Properties props = new Properties();
        try (InputStream in = ThumbnailRegistry.class.getResourceAsStream("types.properties")) {
            props.load(in);
            String[] types = props.getProperty("types").split(",");
            for (int i=0; i<types.length; i++) {
                log.info("loading default thumbnail for "+types[i]);
                // The path keeps the listed case, so types=png gives the key PNG and the path
                // default/icon_png_32.gif.
                ThumbnailData data = new ThumbnailData("default/icon_"+types[i]+"_32.gif");
                data.setContentType("image/gif");
                // keys are stored upper-cased
                map.put(types[i].toUpperCase(), data);
            }
        } catch (Exception e) {
            // Failures such as a missing resource or a missing types property are only logged, and
            // entries added before them remain.
            log.error(e);
        }
        log.info(map);
    }
    
    public ThumbnailRegistry() {
        initDefaults();
    }
    
    public ThumbnailData getDefaultThumbnailForExt(String type) {
        // Matching is case-sensitive, so callers must pass the upper-cased type; png misses and
        // gets the generic thumbnail.
        if (map.containsKey(type))
            return (ThumbnailData)map.get(type);
        else {
            log.info("Type "+type+" not found in thumbnail repository. Returning generic one");
            return getGenericThumbnail();
        }
    }
    
    
    public ThumbnailData getGenericThumbnail() {
        // Null unless the types list names generic in some case.
        return (ThumbnailData)map.get("GENERIC");
    }
    
    public static void main(String[] args) {
        // Builds the registry, which logs its loaded entries.
        getInstance();
    }
}
