package com.altelor.ladiesstylishtopphotoeditor;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import publisher.PublisherServer;

/** Runs the publisher's server stand-in, where R.string.base_url points, around a test class. */
abstract class WithPublisherServer {
    /**
     * One server for all tests of a subclass, started once before them and stopped after.
     */
    static PublisherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
