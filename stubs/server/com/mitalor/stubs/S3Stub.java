// Stand-in for the app's S3 buckets: s3proxy serving an in-memory blob store on this machine.
package com.mitalor.stubs;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.BlobAccess;
import org.jclouds.blobstore.util.ForwardingBlobStore;

import java.net.URI;

/**
 * The buckets AwsUploader uploads to, held in memory for the life of the JVM. Writing takes the
 * app's keys; every object reads without signing, as the media URLs the backend stand-in hands
 * out are fetched by Glide and ExoPlayer.
 */
final class S3Stub {

    static final String[] BUCKETS = {"sample-media-production", "uploads.example"};

    private S3Stub() {
    }

    /**
     * Serves the buckets on endpoint, accepting requests signed (V2 or V4) with the given keys.
     */
    static BlobStore start(URI endpoint, String accessKey, String secretKey) throws Exception {
        BlobStore inMemory = ContextBuilder.newBuilder("transient")
                .credentials("identity", "credential")
                .build(BlobStoreContext.class)
                .getBlobStore();
        BlobStore blobStore = new ForwardingBlobStore(inMemory) {
            @Override
            public BlobAccess getBlobAccess(String container, String name) {
                return BlobAccess.PUBLIC_READ;
            }
        };
        for (String bucket : BUCKETS) {
            blobStore.createContainerInLocation(null, bucket);
        }
        S3Proxy s3Proxy = S3Proxy.builder()
                .blobStore(blobStore)
                .endpoint(endpoint)
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, accessKey, secretKey)
                .build();
        s3Proxy.start();
        return blobStore;
    }
}
