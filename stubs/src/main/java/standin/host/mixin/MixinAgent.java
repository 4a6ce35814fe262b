// Stand-in host: applies the mods' mixin configs with the real Mixin library, as Fabric Loader would.
package standin.host.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent ({@code -javaagent:<jar>}): reads the "mixins" of every fabric.mod.json on the class
 * path, sets Mixin up, and passes every game class ({@code net/minecraft/...}) through Mixin's
 * transformer as the JVM loads it. Any failure stops the process, so a broken mixin is never silent.
 */
public final class MixinAgent {

    private MixinAgent() {
    }

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        try {
            List<String> configs = findMixinConfigs();
            MixinBootstrap.init();
            for (String config : configs) {
                Mixins.addConfiguration(config);
            }
            // Without this move to DEFAULT the configs are never selected and nothing is applied.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = StandInMixinService.createTransformer();
            instrumentation.addTransformer(new GameClassTransformer(transformer));
        } catch (Throwable t) {
            stop("setting up Mixin failed", t);
        }
    }

    /** The "mixins" entries (config file names) of every fabric.mod.json on the class path. */
    private static List<String> findMixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> modJsons = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (modJsons.hasMoreElements()) {
            URL url = modJsons.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject modJson = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray mixins = modJson.getAsJsonArray("mixins");
                if (mixins == null) {
                    continue;
                }
                for (JsonElement entry : mixins) {
                    if (!entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isString()) {
                        throw new IllegalStateException("unsupported \"mixins\" entry " + entry + " in " + url);
                    }
                    configs.add(entry.getAsString());
                }
            }
        }
        return configs;
    }

    static void stop(String what, Throwable t) {
        // Straight to the process's stderr: a test runner may buffer System.err, and halt drops buffers.
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        System.out.flush();
        System.err.flush();
        err.println("[stand-in host] " + what + "; stopping.");
        t.printStackTrace(err);
        err.flush();
        Runtime.getRuntime().halt(1);
    }

    private static final class GameClassTransformer implements ClassFileTransformer {

        private final IMixinTransformer transformer;

        GameClassTransformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> classBeingRedefined,
                ProtectionDomain protectionDomain, byte[] bytes) {
            if (loader == null || classBeingRedefined != null || internalName == null
                    || !internalName.startsWith("net/minecraft/")) {
                return null;
            }
            String name = internalName.replace('/', '.');
            try {
                return transformer.transformClassBytes(name, name, bytes);
            } catch (Throwable t) {
                // The JVM would swallow this and load the class unchanged.
                stop("applying mixins to " + name + " failed", t);
                return null;
            }
        }
    }
}
