// Stand-in for the app's web back end (which can't be had here): what voice search asks it.
package com.braderio.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Voice search's endpoints: the hot words (VoicePromptWordAction/selectAllHotWord.action, from
 * hot_words.json), the speech plugin's info (sdkfile/get.action?sdk_name=&cpu=: its downloadUrl on
 * this server) and the plugin itself (sdkfile/plugin.zip?cpu=), a zip holding cpu/libmsc.so, the
 * stand-in engine that the stubs module builds, found on java.library.path.
 */
final class SpeechEndpoints {

    private SpeechEndpoints() {
    }

    static void addTo(final BackendServer server) {
        server.handle("/jitvui/action/VoicePromptWordAction/selectAllHotWord.action",
                request -> Reply.json(DataFiles.read("hot_words.json")));
        server.handle("/jitvui/sdkfile/get.action", request -> Reply.json("{\"downloadUrl\":\""
                + server.baseUrl() + "/jitvui/sdkfile/plugin.zip?cpu=" + request.param("cpu") + "\"}"));
        server.handle("/jitvui/sdkfile/plugin.zip", request -> Reply.bytes("application/zip", plugin(request.param("cpu"))));
    }

    private static byte[] plugin(String cpu) throws IOException {
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File lib = new File(dir, "libmsc.so");
            if (lib.isFile()) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(cpu + "/libmsc.so"));
                    out.write(Files.readAllBytes(lib.toPath()));
                    out.closeEntry();
                }
                return zip.toByteArray();
            }
        }
        throw new IOException("libmsc.so is not on java.library.path");
    }
}
