/*
 * Keeps a growable byte stream in fixed-size pages stored by a PageManager, with only one page
 * held in memory at a time. Reads and writes work on currentPage; whenever a position crosses a
 * page boundary, position(long) stores the old page if it changed and then loads the new page or
 * zero-fills a fresh one. size tracks the furthest byte ever written. clear deletes every stored
 * page and starts over, and close also drops the manager, after which page reads and writes throw
 * an IOException.
 */
package oracle.xml.xquery.adapter.beabinxml.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.xml.scalable.PageManager;
import oracle.xml.scalable.PageManager.PageId;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.util.CloseableResource;

public final class PageManagerBinaryStore extends AbstractBinaryStore implements CloseableResource {

  public final static int DEFAULT_PAGE_SIZE = 16384;

  private int pageSize;

  private long size;

  private long position;

  private int positionInPage;

  private byte[] currentPage;

  private PageManager manager;

  /**
   * Entry i holds the bytes from i * pageSize up to the next page; a page number equal to
   * pages.size() is the in-memory page that has not been stored yet.
   */
  List<PageId> pages;

  /**
   * Set when currentPage holds bytes not yet written back to the manager.
   */
  boolean dirty;

  public PageManagerBinaryStore(PageManager manager) {
    this(manager, DEFAULT_PAGE_SIZE);
  }

  public PageManagerBinaryStore(PageManager manager, int pageSize) {
    this.manager = manager;
    this.pageSize = pageSize;
    init();
  }

  private void init() {
    pages = new ArrayList<PageId>();
    position = 0;
    positionInPage = 0;
    size = 0;
    currentPage = new byte[pageSize];
    dirty = false;
    Arrays.fill(currentPage, (byte) 0);
  }

  @Override
  public long size() throws IOException {
    return size;
  }

  @Override
  public long position() throws IOException {
    return position;
  }

  @Override
  public void position(long position) throws IOException {
    assert (position <= size);
    // Page numbers of the old and new position; with 16384-byte pages, moving from 16383 to 16384
    // switches from page 0 to page 1.
    int oldPageNumber = (int) (this.position / pageSize);
    int newPageNumber = (int) (position / pageSize);
    this.position = position;
    positionInPage = (int) (position % pageSize);
    if (oldPageNumber != newPageNumber) {
      if (dirty) {
        // A page past the stored list is appended as a new page, and a stored one is rewritten in
        // place with the returned PageId replacing the old one.
        if (oldPageNumber == pages.size()) {
          PageId page = writePage(currentPage, 0, pageSize);
          if (page == null)
            throw new IOException();
          pages.add(page);
        } else if (oldPageNumber < pages.size()) {
          PageId page = writePage(pages.get(oldPageNumber), currentPage, 0, pageSize);
          if (page == null)
            throw new IOException();
          pages.set(oldPageNumber, page);
        }
      }
      dirty = false;
      // A page never stored starts zeroed, so bytes that were skipped read as 0.
      if (newPageNumber == pages.size()) {
        Arrays.fill(currentPage, (byte) 0);
      } else {
        PageId page = pages.get(newPageNumber);
        getPageManager().readPage(page, currentPage, 0);
      }
    }
  }

  @Override
  public void write(byte[] buf, int start, int length) throws IOException {
    int remainingLength;

    do {
      remainingLength = pageSize - positionInPage;

      // The strict comparison sends a write that exactly fills the page down the boundary path;
      // for example, 4 bytes at positionInPage 16380 make position() store the full page and move
      // to the next one.
      if (remainingLength > length) {
        // All content fits into the current page
        System.arraycopy(buf, start, currentPage, positionInPage, length);
        dirty = true;
        position += length;
        positionInPage += length;
        if (position > size) {
          size = position;
        }
        break;
      }

      System.arraycopy(buf, start, currentPage, positionInPage, remainingLength);
      dirty = true;
      start += remainingLength;
      length -= remainingLength;
      long newPosition = position() + remainingLength;
      if (newPosition > size)
        size = newPosition;
      position(newPosition);

    } while (length > 0);
  }

  @Override
  public int read(byte[] buf, int start, int length) throws IOException {
    if (position == size) {
      return -1;
    }
    int readLength = 0;
    while (length > 0 && position < size) {
      // If reading in last page, read only whats in there
      int maxLength = (position / pageSize == size / pageSize) ? (int) (size % pageSize) - positionInPage : pageSize
          - positionInPage;
      int readNow = Math.min(length, maxLength);
      System.arraycopy(currentPage, positionInPage, buf, start, readNow);
      length -= readNow;
      start += readNow;
      position(position + readNow);
      readLength += readNow;
    }
    return readLength;
  }

  @Override
  public void write(byte[] buf) throws IOException {
    write(buf, 0, buf.length);
  }

  @Override
  public int read(byte[] buf) throws IOException {
    return read(buf, 0, buf.length);
  }

  @Override
  public int read() throws IOException {
    byte[] buf = new byte[1];
    if (read(buf) > 0) {
      // The mask returns 0 to 255, so a byte 0xFF is not mistaken for the -1 end marker.
      return buf[0] & 0xff;
    }
    return -1;
  }

  @Override
  public void write(int value) throws IOException {
    currentPage[positionInPage] = (byte) value;
    dirty = true;
    // Overwriting inside the stream keeps size, and writing at the end grows it by one.
    if (position == size) {
      size++;
    }
    // The last byte of a page goes through position() so the full page is stored and the next one
    // is loaded.
    if ((positionInPage + 1) == pageSize) {
      position(position + 1);
    } else {
      ++positionInPage;
      ++position;
    }
  }

  @Override
  public void clear() {
    for (PageId page : pages) {
      manager.deletePage(page);
    }
    init();
  }

  @Override
  public synchronized void close() {
    clear();
    manager = null;
  }

  private synchronized PageId writePage(PageId page, byte[] content, int contentOffset, int contentLength)
      throws IOException {
    if (manager != null) {
      return manager.writePage(page, content, contentOffset, contentLength);
    }
    throw closedErr();
  }

  private IOException closedErr() {
    return new IOException(XQuerySystemException.CLOSED.create());
  }

  private synchronized PageId writePage(byte[] content, int contentOffset, int contentLength) throws IOException {
    if (manager != null) {
      return manager.writePage(content, contentOffset, contentLength);
    }
    throw closedErr();
  }

  private PageManager getPageManager() throws IOException {
    PageManager pageMan;
    // The manager is read under the same lock as close(), so a closed store raises closedErr
    // instead of handing back a null manager.
    synchronized (this) {
      pageMan = manager;
    }
    if (pageMan != null) {
      return pageMan;
    }
    throw closedErr();
  }
}
