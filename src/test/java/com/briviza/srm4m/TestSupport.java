/*
 * Shared helpers for the core tests, all backed by plain files and in-memory lists. demoFiles lays
 * out index.json and the demo package folder in a new temporary folder. FolderFiles then reads,
 * writes and deletes inside that folder by relative name, standing in for the app's file access.
 * RecordingLogger and StepRecorder keep what the code under test logs or dispatches so assertions
 * can read it. register and bean reach the shared bean registry from Java.
 */
package com.briviza.srm4m;

import com.briviza.srm4m.beans.BeanFactory;
import com.briviza.srm4m.core.sync.EngineListener;
import com.briviza.srm4m.core.sync.logging.FileLoader;
import com.briviza.srm4m.core.sync.logging.Logger;
import com.briviza.srm4m.errors.ContextualError;
import com.briviza.srm4m.log.message.LogMessage;
import com.briviza.srm4m.model.Stateful;
import com.briviza.srm4m.model.TitledModel;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import kotlin.jvm.JvmClassMappingKt;

/** Helpers of the core tests: a logger, the files of a folder, a listener, the demo data. */
final class TestSupport {
    private TestSupport() {}

    /** Keeps what is logged, so a test can read it. */
    static final class RecordingLogger implements Logger {
        /**
         * Formatted calls store the format string unformatted with its arguments dropped, so tests
         * match the template text.
         */
        final List<String> lines = new ArrayList<>();
        public void flush() {}
        public void info(LogMessage logMessage) { lines.add(logMessage.toString()); }
        public void info(Object message) { lines.add(message.toString()); }
        public void info(String format, Object... args) { lines.add(format); }
        public void reset() { lines.clear(); }
        public void warn(LogMessage logMessage) { lines.add(logMessage.toString()); }
        public void warn(String format, Object... args) { lines.add(format); }
        public void error(LogMessage logMessage) { lines.add(logMessage.toString()); }
        public void error(String format, Object... args) { lines.add(format); }
        /**
         * Debug output is not recorded.
         */
        public void debug(String message, Object... args) {}
    }

    /** Files of a folder, as the app's file access gives them: a missing file is a ContextualError. */
    static final class FolderFiles implements FileLoader {
        final File root;
        FolderFiles(File root) { this.root = root; }
        /**
         * An existing regular file gives Success with its UTF-8 text; a missing file or a
         * directory gives LoadFailure, while a read error is thrown as IllegalStateException
         * rather than returned as a failure.
         */
        public LoadResult loadDocument(String fileName) {
            File file = new File(root, fileName);
            try {
                return file.isFile() ? new LoadResult.Success(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        : new LoadResult.LoadFailure(new ContextualError("A required file could not be found : " + fileName, fileName));
            } catch (IOException e) { throw new IllegalStateException(e); }
        }
        /**
         * Creates or overwrites the file with the text; the parent folder must exist, or the
         * IOException comes out as IllegalStateException.
         */
        public LoadResult loadDocumentFor(String fileName, String text) {
            try { Files.write(new File(root, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8)); }
            catch (IOException e) { throw new IllegalStateException(e); }
            return new LoadResult.Success("Write File Success");
        }
        /**
         * Deletes a file or a whole folder tree, and reports success even when nothing was there.
         */
        public LoadResult loadDocumentSilently(String fileName) {
            delete(new File(root, fileName));
            return new LoadResult.Success("Delete File Success");
        }
    }

    /** Keeps every step the engine dispatches; the answer may act on it at once. */
    static final class StepRecorder implements EngineListener {
        final List<Stateful> steps = new ArrayList<>();
        /**
         * A no-op by default; a test replaces it to react to each step as it arrives.
         */
        Consumer<Stateful> answer = step -> {};
        /**
         * The step is added before the answer runs, so the answer already finds it as last().
         */
        public void dispatch(TitledModel model) { steps.add(model); answer.accept(model); }
        public <T extends Stateful> void dispatch(T model) { steps.add(model); answer.accept(model); }
        /**
         * Throws IndexOutOfBoundsException when nothing was dispatched yet.
         */
        Stateful last() { return steps.get(steps.size() - 1); }
    }

    /**
     * The registry is keyed by KClass, so the Java class is converted first.
     */
    static void register(Class<?> type, Object bean) {
        BeanFactory.INSTANCE.register(JvmClassMappingKt.getKotlinClass(type), bean);
    }

    /**
     * The cast is unchecked: a bean of another type only fails with ClassCastException where the
     * caller uses it.
     */
    @SuppressWarnings("unchecked")
    static <T> T bean(Class<T> type) {
        return (T) BeanFactory.INSTANCE.getBean(JvmClassMappingKt.getKotlinClass(type));
    }

    /** The demo data as the app unpacks it: index.json and the package folder in one folder. */
    static File demoFiles() throws IOException {
        // A new temporary folder on each call, so tests never share demo data; nothing here
        // deletes it afterwards.
        Path root = Files.createTempDirectory("srm4m");
        // Both source paths are relative to the working directory, so the tests must run from the
        // module's root.
        Files.copy(new File("src/main/assets/index.json").toPath(), root.resolve("index.json"));
        Path demo = new File("src/main/demo/a330demoa330neo").toPath();
        // Files.walk gives each folder before its contents, starting with the demo folder itself,
        // which relativizes to an empty path and so creates the package folder first.
        try (Stream<Path> files = Files.walk(demo)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = root.resolve("a330demoa330neo").resolve(demo.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
            }
        }
        return root.toFile();
    }

    /**
     * Reverse order puts every path after its children (a child's path extends its parent's and so
     * sorts after it), so each folder is already empty when deleted; the results of delete are
     * ignored.
     */
    static void delete(File file) {
        if (!file.exists()) return;
        try (Stream<Path> files = Files.walk(file.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) { throw new IllegalStateException(e); }
    }
}
