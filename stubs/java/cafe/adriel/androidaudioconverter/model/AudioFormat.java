// Stand-in for AndroidAudioConverter: target formats (the file extension of the result).
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    AAC, MP3, M4A, WMA, WAV, FLAC;

    public String getFormat() {
        return name().toLowerCase();
    }
}
