package com.m7.wide.jwebapp.config;

import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;

import java.util.List;

public class WebAppConfigUtil {
    
    /**
     * @param name - the request name given.
     * @return the servlet tag with the given name. If nothing matches, null.
     */
    public static ServletElem getServletByName(WebAppConfigDoc appConfig, String name) {
        ServletElem servletTag;
        // name must be non-null; the first servlet in document order with an equal name wins.
        List<ServletElem> servlets = appConfig.getServlets();
        int count = servlets.size();
        for (int i = 0; i < count; i++) {
            servletTag = servlets.get(i);
            if (name.equals(servletTag.getServletName())) {
                return servletTag;
            }
        }
        return null;
    }
    
    /**
     * @param uri - could be a .jsp or any file extension that is mapped through
     * the servlet mapping (pointing to a servlet).
     * @return true if the uri is mapped through the web.xml descriptor of this web deployment.
     * Otherwise false implying that the URI should just be dumped to the stream.
     */
    public static boolean isMappedUri(WebAppConfigDoc appConfig, String uri) {
        // The query string is cut off before matching, e.g. "/a/b.do?x=1" becomes "/a/b.do"; a '?'
        // at index 0 is left in place.
        int indexQuery = uri.indexOf('?');
        if (indexQuery > 0) {
            uri = uri.substring(0, indexQuery);
        }
        return isMappedUri(uri, appConfig.getServletMappings());
    }
    
    /**
     * Just an impl method for determing a uri mapping.
     */
    private static boolean isMappedUri(String uri, List servletMappings) {
        int count = servletMappings.size();
        for (int i = 0; i < count; i++) {
            ServletMappingElem mapping = (ServletMappingElem)servletMappings.get(i);

            try {
                String pattern = mapping.getUrlPattern();
                if (pattern == null) {
                    continue;
                }
                // For "*.do" the uri's extension is compared with "do"; "*.jsp" in any case is
                // skipped, and a bare "*." never matches.
                int indexStarDot = pattern.indexOf("*.");
                int indexStar = pattern.indexOf('*');
                if (indexStarDot == 0) {
                    // example: *.jsp , *.action
                    String extension = FileUtil.getFileExtension(uri);
                    if (pattern.length() > 2) {
                        String target = pattern.substring(indexStarDot + 2);
                        if (!target.equalsIgnoreCase("jsp")) {
                        
                            if (ObjectUtil.equalObjects(extension, target)) {
                                // we are a match (by extension)
                                return true;
                            }
                        }
                    }
                } else if (indexStar == pattern.length() - 1) {
                    // example: /mypage/* , which also maps /mypage itself
                    String target = pattern.substring(0, indexStar);
                    if (uri.startsWith(target) || (target.endsWith("/") && uri.equals(target.substring(0, indexStar - 1)))) {
                        // we are a match (by prefix)
                        return true;
                    }
                } else if (pattern.equalsIgnoreCase(uri)) {
                    // Exact comparison ignores case.
                    return true;
                }
            } catch (Throwable th) {
                // A failure on any mapping is logged and ends the search as not mapped, without
                // trying later mappings.
                LogMgr.getUnhandledExceptionLogger().error("could not map uri " + uri, th);
                return false;
            }
        }
        return false;
    }

}
