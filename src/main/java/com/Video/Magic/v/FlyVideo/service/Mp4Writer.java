package com.Video.Magic.v.FlyVideo.service;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.wav.WavHeader;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.muxer.CodecMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.RgbToYuv420j;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an MP4 file with JCodec: bitmaps encoded as H.264 at a fixed frame rate, and optionally
 * one audio track copied from an MP3 file or a WAV file's PCM samples.
 */
class Mp4Writer {

    private final SeekableByteChannel channel;
    private final MP4Muxer muxer;
    private final MuxerTrack videoTrack;
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private final RgbToYuv420j transform = new RgbToYuv420j();
    private final Picture rgb;
    private final Picture yuv;
    private final int[] pixels;
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final int fps;
    private int frameNo;

    /**
     * Width and height must be even.
     */
    Mp4Writer(File file, int width, int height, int fps) throws IOException {
        this.width = width;
        this.height = height;
        this.fps = fps;
        channel = NIOUtils.writableChannel(file);
        muxer = MP4Muxer.createMP4MuxerToChannel(channel);
        videoTrack = muxer.addVideoTrack(Codec.H264,
                VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
        rgb = Picture.create(width, height, ColorSpace.RGB);
        yuv = Picture.create(width, height, ColorSpace.YUV420J);
        pixels = new int[width * height];
        buffer = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));
    }

    /**
     * Appends the bitmap, which has the writer's size, as count frames.
     */
    void addFrame(Bitmap bitmap, int count) throws IOException {
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // JCodec keeps 8-bit samples shifted down by 128.
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int color = pixels[i];
            data[j++] = (byte) (((color >> 16) & 0xff) - 128);
            data[j++] = (byte) (((color >> 8) & 0xff) - 128);
            data[j++] = (byte) ((color & 0xff) - 128);
        }
        transform.transform(rgb, yuv);

        for (int k = 0; k < count; k++) {
            buffer.clear();
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(yuv, buffer);
            // The muxer holds on to the data until it writes a chunk, so it gets its own copy.
            videoTrack.addFrame(Packet.createPacket(NIOUtils.clone(frame.getData()), frameNo, fps, 1,
                    frameNo, frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            frameNo++;
        }
    }

    /**
     * Adds the whole file as the audio track: a WAV file (RIFF header) as PCM, anything else as
     * MP3 frames.
     */
    void addAudio(File file) throws IOException {
        SeekableByteChannel in = NIOUtils.readableChannel(file);
        try {
            ByteBuffer head = NIOUtils.fetchFromChannel(in, 4);
            in.setPosition(0);
            if (head.remaining() == 4 && head.get(0) == 'R' && head.get(1) == 'I'
                    && head.get(2) == 'F' && head.get(3) == 'F') {
                WavHeader header = WavHeader.readChannel(in);
                PCMMP4MuxerTrack track = muxer.addPCMAudioTrack(header.getFormat());
                in.setPosition(header.dataOffset);
                track.addSamples(NIOUtils.fetchFromChannel(in, (int) header.dataSize));
            } else {
                MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(in);
                CodecMP4MuxerTrack track = muxer.addCompressedAudioTrack(Codec.MP3,
                        demuxer.getMeta().getAudioCodecMeta().getFormat());
                Packet packet;
                long pts = 0;
                while ((packet = demuxer.nextFrame()) != null) {
                    // The demuxer counts 1152 samples a frame; MPEG-2 and 2.5 Layer III frames hold 576.
                    ByteBuffer data = packet.getData();
                    int flags = data.remaining() > 1 ? data.get(data.position() + 1) : 0;
                    boolean layer3 = (flags & 0x06) == 0x02, mpeg1 = (flags & 0x18) == 0x18;
                    if (layer3 && !mpeg1)
                        packet.setDuration(576);
                    packet.setPts(pts);
                    pts += packet.getDuration();
                    track.addFrame(packet);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the header and closes the file.
     */
    void finish() throws IOException {
        try {
            muxer.finish();
        } finally {
            channel.close();
        }
    }
}
