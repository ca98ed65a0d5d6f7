/*
 * Wraps one Image and rebroadcasts its pixel stream to any number of registered ImageConsumers.
 * startProduction registers a consumer and asks the wrapped image's own source to produce into a
 * single internal broadcaster, which forwards each callback to every registered consumer.
 * Replacing the image, either directly or by decoding bytes through the Toolkit, first tells
 * consumers the old delivery was aborted and flushes the old image. When an observer exists, it
 * then signals a finished frame and notifies the observer about the pending image. A top-down
 * resend goes only to the requesting consumer through a forwarding adapter.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultiConsumerImageProducer implements ImageProducer {

    private Image image;
    private Image pendingImage;
    /**
     * Backed by a ConcurrentHashMap, so consumers can be added or removed while a broadcast loop
     * is iterating without a ConcurrentModificationException; that map also rejects nulls, which
     * addConsumer screens out.
     */
    private final Set consumers = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * A single broadcaster instance serves every production run and reads the shared consumer set.
     */
    private final ImageConsumer internalConsumer = new ConsumerBroadcaster();
    private final ImageObserver observer;
    private byte[] imageBytes;

    /**
     * setImage runs before observer is assigned, so during construction both the abort step and
     * the observer notification are skipped.
     */
    public MultiConsumerImageProducer(Image image, ImageObserver observer) {
        setImage(image);
        this.observer = observer;
    }

    public void setPendingImage(Image pendingImage) {
        this.pendingImage = pendingImage;
    }

    /**
     * Keeps the raw bytes for getImageBytes, which returns this same array, and then replaces the
     * image with one decoded from them.
     */
    public synchronized void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        setImage(Toolkit.getDefaultToolkit().createImage(imageBytes));
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public synchronized void setImage(Image image) {
        Image oldImage = this.image;
        this.image = image;
        // Consumers receive IMAGEABORTED before the old image is flushed, and only if there was a
        // previous image.
        if (oldImage != null) {
            internalConsumer.imageComplete(ImageConsumer.IMAGEABORTED);
            oldImage.flush();
        }
        // pendingImage may still be null here, and the observer is then told about a null image;
        // the -1 coordinates carry no region.
        if (observer != null) {
            internalConsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
            observer.imageUpdate(pendingImage, ImageObserver.FRAMEBITS, -1, -1, -1, -1);
        }
        if (pendingImage != null) {
            pendingImage.flush();
        }
    }

    public ImageObserver getObserver() {
        return observer;
    }

    public Image getPendingImage() {
        return pendingImage;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Null consumers are ignored, and adding the same consumer twice leaves one entry because this
     * is a set.
     */
    public void addConsumer(ImageConsumer consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public boolean isConsumer(ImageConsumer consumer) {
        return consumers.contains(consumer);
    }

    public void removeConsumer(ImageConsumer consumer) {
        consumers.remove(consumer);
    }

    /**
     * With no image, the consumer is still registered but receives nothing from this call.
     */
    public synchronized void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);
        if (image != null) {
            image.getSource().startProduction(internalConsumer);
        }
    }

    /**
     * The requester is served alone through an adapter that forwards each callback; it is not
     * added to the shared set, so other consumers receive none of this data.
     */
    public synchronized void requestTopDownLeftRightResend(ImageConsumer consumer) {
        if (image != null) {
            image.getSource().requestTopDownLeftRightResend(new ImageConsumer() {
                
                public void setProperties(Hashtable props) {
                    consumer.setProperties(props);
                }
                
                public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off,
                        int scansize) {
                    consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
                }
                
                public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off,
                        int scansize) {
                    consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
                }
                
                public void setHints(int hints) {
                    consumer.setHints(hints);
                }
                
                public void setDimensions(int width, int height) {
                    consumer.setDimensions(width, height);
                }
                
                public void setColorModel(ColorModel model) {
                    consumer.setColorModel(model);
                }
                
                public void imageComplete(int status) {
                    consumer.imageComplete(status);
                }
                
            });
        }
    }

    private class ConsumerBroadcaster implements ImageConsumer {

        public void setDimensions(int width, int height) {
            // Unlike the other callbacks, this one iterates over a HashSet copy, so it sees a
            // fixed snapshot of the consumers.
            for (Iterator i = new HashSet(consumers).iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setDimensions(width, height);
            }
        }

        public void setProperties(Hashtable props) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setProperties(props);
            }
        }

        public void setColorModel(ColorModel model) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setColorModel(model);
            }
        }

        public void setHints(int hints) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setHints(hints);
            }
        }

        public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }
        }

        public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }
        }

        public void imageComplete(int status) {
            for (Iterator i = consumers.iterator(); i.hasNext();) {
                ImageConsumer consumer = (ImageConsumer) i.next();
                consumer.imageComplete(status);
            }
        }

    }
}
