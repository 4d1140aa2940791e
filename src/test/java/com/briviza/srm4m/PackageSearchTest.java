/*
 * Tests the package index and the aircraft search against a fresh copy of the demo data. setUp
 * empties the bean registry and copies index.json and the demo package folder into a new temporary
 * folder. It then builds a PackageUpdater over that folder and takes one listing of the packages.
 * The searcher and the updater share nothing but that folder, reached through
 * TestSupport.FolderFiles, so a change written by the updater shows up in a later listing or a new
 * searcher.
 */
package com.briviza.srm4m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviza.srm4m.beans.BeanFactory;
import com.briviza.srm4m.core.external.models.Msn;
import com.briviza.srm4m.core.external.models.SoftwarePackage;
import com.briviza.srm4m.core.sync.AircraftFamily;
import com.briviza.srm4m.core.sync.PackageUpdater;
import com.briviza.srm4m.core.sync.ProgramSearcher;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class PackageSearchTest {
    /**
     * JUnit makes a new test instance for each test method, so the recorded lines start empty in
     * every test.
     */
    private final TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
    private File root;
    private TestSupport.FolderFiles files;
    private PackageUpdater updater;
    private List<SoftwarePackage> packages;

    @Before
    public void setUp() throws Exception {
        // The registry is a single shared instance, so beans registered by an earlier test in the
        // same JVM would otherwise still be there.
        BeanFactory.INSTANCE.clear();
        root = TestSupport.demoFiles();
        files = new TestSupport.FolderFiles(root);
        // The downloader throws AssertionError on any call, so a download started by listing,
        // updating or deleting fails the test.
        updater = new PackageUpdater(logger, files, (uri, callback) -> { throw new AssertionError("no download here"); });
        // A snapshot taken before any test changes the index; the tests below take new listings
        // through list() to see their changes.
        packages = list();
    }

    @Test
    public void findsEachDemoAircraftByRegistrationAndByMsn() throws Throwable {
        ProgramSearcher searcher = new ProgramSearcher(logger, files);
        assertEquals(Collections.singletonList(AircraftFamily.A330_A340_FAMILY),
                ((ProgramSearcher.ProgramsResult.Programs) searcher.listPrograms()).getPrograms());

        Msn first = found(searcher.searchByRegistration("F-WTTN", packages));
        assertEquals(1001, first.getMsn());
        assertEquals("a330demoa330neo", first.getPackageFolderName());
        assertFalse(first.getPackageNeedsUpdate());
        // A lower-case registration without its hyphen still finds MSN 1002.
        assertEquals(1002, found(searcher.searchByRegistration("fwtte", packages)).getMsn());
        // The leading zero of "01001" does not stop it matching MSN 1001.
        assertEquals(1001, found(searcher.searchByMsn("01001", AircraftFamily.A330_A340_FAMILY, packages)).getMsn());
        assertEquals("F-WTTE", found(searcher.searchByMsn("01002", AircraftFamily.A330_A340_FAMILY, packages)).getRegistration());

        // An unknown registration gives a SearchFailure, not an exception, and also logs its own
        // line.
        ProgramSearcher.SearchResult wrong = searcher.searchByRegistration("F-XXXX", packages);
        assertTrue(((ProgramSearcher.SearchResult.SearchFailure) wrong).getError().getMessage().startsWith("[ERR_102] : Aircraft registration number not available"));
        assertTrue(logger.lines.contains("[ERR_102] : Aircraft F-XXXX not found."));
        // A known MSN asked for in another aircraft family fails with ERR_101 instead.
        ProgramSearcher.SearchResult otherFamily = searcher.searchByMsn("01001", AircraftFamily.A350_FAMILY, packages);
        assertTrue(((ProgramSearcher.SearchResult.SearchFailure) otherFamily).getError().getMessage().startsWith("[ERR_101]"));
    }

    @Test
    public void listsUpdatesAndDeletesThePackagesOfTheIndex() {
        assertEquals(1, packages.size());
        SoftwarePackage demo = packages.get(0);
        // buildKey is the index key; getFormattedKey is the lower-case form without hyphens, which
        // is also the package's folder name on disk (see the deletion check below).
        assertEquals("A330-DEMO-A330NEO", demo.buildKey());
        assertEquals("a330demoa330neo", demo.getFormattedKey());

        // The callbacks ignore their result here; each change is checked by reading the index
        // again through list().
        updater.updatePackageState(demo.buildKey(), SoftwarePackage.PackageState.ToValidate, result -> null);
        assertEquals(SoftwarePackage.PackageState.ToValidate, list().get(0).getState());
        // Setting IsDownloaded also fills in the delete date read back below.
        updater.updatePackageState(demo.buildKey(), SoftwarePackage.PackageState.IsDownloaded, result -> null);
        assertEquals("01-Jan-2099", list().get(0).getDeleteDate());

        List<SoftwarePackage> afterDelete = new ArrayList<>();
        // The Success result of a delete carries the packages left in the index, here none.
        updater.deletePackage(demo, result -> { afterDelete.addAll(((PackageUpdater.UpdateResult.Success) result).getPackages()); return null; });
        assertTrue(afterDelete.isEmpty());
        assertTrue(list().isEmpty());
        assertFalse(new File(root, "a330demoa330neo").exists());
        assertTrue(((ProgramSearcher.ProgramsResult.Programs) new ProgramSearcher(logger, files).listPrograms()).getPrograms().isEmpty());
    }

    /**
     * The list is returned as soon as listPackages returns, so this relies on the callback having
     * run by then; a callback run later would leave the list empty.
     */
    private List<SoftwarePackage> list() {
        List<SoftwarePackage> listed = new ArrayList<>();
        updater.listPackages(result -> { listed.addAll(((PackageUpdater.UpdateResult.Success) result).getPackages()); return null; });
        return listed;
    }

    /**
     * A SearchFailure result makes the cast throw ClassCastException, which fails the calling
     * test.
     */
    private static Msn found(ProgramSearcher.SearchResult result) {
        return ((ProgramSearcher.SearchResult.Found) result).getResult();
    }
}
