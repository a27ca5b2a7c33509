// Build step: converts an AAR built on the old Android support library to AndroidX (run by maven-antrun-plugin).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Collections;

/**
 * Command-line step: args[0] is the input archive and args[1] the output path; with fewer than two
 * arguments it throws before writing anything.
 */
public class Jetify {
    public static void main(String[] args) {
        File from = new File(args[0]), to = new File(args[1]);
        // Returns early when the output exists and is at least as new as the input, so repeated
        // builds redo nothing until the input changes.
        if (to.exists() && to.lastModified() >= from.lastModified()) return;
        to.getParentFile().mkdirs();
        // Builds a Jetifier processor from the library's default mapping config.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // Rewrites the one input file into the output path as a single from-to mapping.
        processor.transform2(Collections.singleton(new FileMapping(from, to)), false, false);
    }
}
