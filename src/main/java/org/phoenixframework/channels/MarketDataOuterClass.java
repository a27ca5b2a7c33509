package org.phoenixframework.channels;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MarketDataOuterClass {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_hydra_MarketData_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_hydra_MarketData_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_hydra_SnapquoteData_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_hydra_SnapquoteData_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_hydra_IndexData_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_hydra_IndexData_fieldAccessorTable;

    private MarketDataOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = new String[]{"\n\u0011market_data.proto\u0012\u0005hydra\"U\n\nMarketData\u0012\u0010\n\bexchange\u0018\u0001 \u0001(\u0005\u0012\u0018\n\u0010instrument_token\u0018\u0002 \u0001(\u0005\u0012\u000b\n\u0003ltp\u0018\u0003 \u0001(\u0005\u0012\u000e\n\u0006change\u0018\u0004 \u0001(\u0005\"\u00bc\u0002\n\rSnapquoteData\u0012\u0010\n\bexchange\u0018\u0001 \u0001(\u0005\u0012\u0018\n\u0010instrument_token\u0018\u0002 \u0001(\u0005\u0012\u000e\n\u0006buyers\u0018\u0003 \u0003(\u0005\u0012\u0012\n\nbid_prices\u0018\u0004 \u0003(\u0005\u0012\u0010\n\bbid_qtys\u0018\u0005 \u0003(\u0005\u0012\u000f\n\u0007sellers\u0018\u0006 \u0003(\u0005\u0012\u0012\n\nask_prices\u0018\u0007 \u0003(\u0005\u0012\u0010\n\bask_qtys\u0018\b \u0003(\u0005\u0012\u001b\n\u0013average_trade_price\u0018\t \u0001(\u0005\u0012\f\n\u0004open\u0018\n \u0001(\u0005\u0012\f\n\u0004high\u0018\u000b \u0001(\u0005\u0012\u000b\n\u0003low\u0018\f \u0001(\u0005\u0012\r\n\u0005close\u0018\r \u0001(\u0005\u0012\u0015\n\rtotal_buy_qty\u0018\u000e \u0001(\u0003\u0012\u0016\n\u000etotal_sell_qty\u0018\u000f \u0001(\u0003\u0012\u000e\n\u0006volume\u0018\u0010 \u0001(\u0005\"<\n\tIndexData\u0012\u0012\n\nindex_code\u0018\u0001 \u0001(\u0005\u0012\u000b\n\u0003ltp\u0018\u0002 \u0001(\u0005\u0012\u000e\n\u0006change\u0018\u0003 \u0001(\u0005b\u0006proto3"};
        
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = 
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                MarketDataOuterClass.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);

        // Initialize the descriptors
        internal_static_hydra_MarketData_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_hydra_MarketData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_hydra_MarketData_descriptor, 
            new String[]{"Exchange", "InstrumentToken", "Ltp", "Change"});
        
        internal_static_hydra_SnapquoteData_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_hydra_SnapquoteData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_hydra_SnapquoteData_descriptor,
            new String[]{"Exchange", "InstrumentToken", "Buyers", "BidPrices", "BidQtys", "Sellers", 
                        "AskPrices", "AskQtys", "AverageTradePrice", "Open", "High", "Low", 
                        "Close", "TotalBuyQty", "TotalSellQty", "Volume"});
                        
        internal_static_hydra_IndexData_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_hydra_IndexData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
            internal_static_hydra_IndexData_descriptor,
            new String[]{"IndexCode", "Ltp", "Change"});
    }

    public interface IndexDataOrBuilder extends MessageOrBuilder {
        int getIndexCode();

        int getLtp();

        int getChange();
    }

    public static final class IndexData extends GeneratedMessageV3 implements IndexDataOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int INDEX_CODE_FIELD_NUMBER = 1;
        private int indexCode_;
        public static final int LTP_FIELD_NUMBER = 2;
        private int ltp_;
        public static final int CHANGE_FIELD_NUMBER = 3;
        private int change_;
        private byte memoizedIsInitialized;
        private static final IndexData DEFAULT_INSTANCE = new IndexData();
        private static final Parser<IndexData> PARSER = new AbstractParser<IndexData>() {
            public IndexData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new IndexData(input, extensionRegistry);
            }
        };

        private IndexData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private IndexData() {
            this.memoizedIsInitialized = -1;
            this.indexCode_ = 0;
            this.ltp_ = 0;
            this.change_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        private IndexData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();

            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.indexCode_ = input.readInt32();
                                break;
                            case 16:
                                this.ltp_ = input.readInt32();
                                break;
                            case 24:
                                this.change_ = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    this.makeExtensionsImmutable();
                    throw e;
                }
            }
            this.makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MarketDataOuterClass.internal_static_hydra_IndexData_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return MarketDataOuterClass.internal_static_hydra_IndexData_fieldAccessorTable.ensureFieldAccessorsInitialized(IndexData.class, IndexData.Builder.class);
        }

        public int getIndexCode() {
            return this.indexCode_;
        }

        public int getLtp() {
            return this.ltp_;
        }

        public int getChange() {
            return this.change_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.indexCode_ != 0) {
                output.writeInt32(1, this.indexCode_);
            }

            if (this.ltp_ != 0) {
                output.writeInt32(2, this.ltp_);
            }

            if (this.change_ != 0) {
                output.writeInt32(3, this.change_);
            }
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.indexCode_ != 0) {
                    size += CodedOutputStream.computeInt32Size(1, this.indexCode_);
                }

                if (this.ltp_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.ltp_);
                }

                if (this.change_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.change_);
                }

                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof IndexData)) {
                return super.equals(obj);
            } else {
                IndexData other = (IndexData)obj;
                boolean result = true;
                result = result && this.getIndexCode() == other.getIndexCode();
                result = result && this.getLtp() == other.getLtp();
                result = result && this.getChange() == other.getChange();
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getIndexCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getLtp();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getChange();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static IndexData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data);
        }

        public static IndexData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static IndexData parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data);
        }

        public static IndexData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static IndexData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data);
        }

        public static IndexData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IndexData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static IndexData parseFrom(InputStream input) throws IOException {
            return (IndexData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static IndexData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IndexData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static IndexData parseDelimitedFrom(InputStream input) throws IOException {
            return (IndexData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static IndexData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IndexData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static IndexData parseFrom(CodedInputStream input) throws IOException {
            return (IndexData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static IndexData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IndexData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public IndexData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static IndexData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static IndexData.Builder newBuilder(IndexData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public IndexData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new IndexData.Builder() : (new IndexData.Builder()).mergeFrom(this);
        }

        protected IndexData.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            IndexData.Builder builder = new IndexData.Builder(parent);
            return builder;
        }

        public static IndexData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<IndexData> parser() {
            return PARSER;
        }

        public Parser<IndexData> getParserForType() {
            return PARSER;
        }

        public IndexData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<IndexData.Builder> implements IndexDataOrBuilder {
            private int indexCode_;
            private int ltp_;
            private int change_;

            public static final Descriptors.Descriptor getDescriptor() {
                return MarketDataOuterClass.internal_static_hydra_IndexData_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return MarketDataOuterClass.internal_static_hydra_IndexData_fieldAccessorTable.ensureFieldAccessorsInitialized(IndexData.class, IndexData.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (IndexData.alwaysUseFieldBuilders) {
                }

            }

            public IndexData.Builder clear() {
                super.clear();
                this.indexCode_ = 0;
                this.ltp_ = 0;
                this.change_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return MarketDataOuterClass.internal_static_hydra_IndexData_descriptor;
            }

            public IndexData getDefaultInstanceForType() {
                return IndexData.getDefaultInstance();
            }

            public IndexData build() {
                IndexData result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public IndexData buildPartial() {
                IndexData result = new IndexData(this);
                result.indexCode_ = this.indexCode_;
                result.ltp_ = this.ltp_;
                result.change_ = this.change_;
                this.onBuilt();
                return result;
            }

            public IndexData.Builder clone() {
                return (IndexData.Builder)super.clone();
            }

            public IndexData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (IndexData.Builder)super.setField(field, value);
            }

            public IndexData.Builder clearField(Descriptors.FieldDescriptor field) {
                return (IndexData.Builder)super.clearField(field);
            }

            public IndexData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (IndexData.Builder)super.clearOneof(oneof);
            }

            public IndexData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (IndexData.Builder)super.setRepeatedField(field, index, value);
            }

            public IndexData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (IndexData.Builder)super.addRepeatedField(field, value);
            }

            public IndexData.Builder mergeFrom(Message other) {
                if (other instanceof IndexData) {
                    return this.mergeFrom((IndexData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public IndexData.Builder mergeFrom(IndexData other) {
                if (other == IndexData.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getIndexCode() != 0) {
                        this.setIndexCode(other.getIndexCode());
                    }

                    if (other.getLtp() != 0) {
                        this.setLtp(other.getLtp());
                    }

                    if (other.getChange() != 0) {
                        this.setChange(other.getChange());
                    }

                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public IndexData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                IndexData parsedMessage = null;

                try {
                    parsedMessage = (IndexData)IndexData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (IndexData)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getIndexCode() {
                return this.indexCode_;
            }

            public IndexData.Builder setIndexCode(int value) {
                this.indexCode_ = value;
                this.onChanged();
                return this;
            }

            public IndexData.Builder clearIndexCode() {
                this.indexCode_ = 0;
                this.onChanged();
                return this;
            }

            public int getLtp() {
                return this.ltp_;
            }

            public IndexData.Builder setLtp(int value) {
                this.ltp_ = value;
                this.onChanged();
                return this;
            }

            public IndexData.Builder clearLtp() {
                this.ltp_ = 0;
                this.onChanged();
                return this;
            }

            public int getChange() {
                return this.change_;
            }

            public IndexData.Builder setChange(int value) {
                this.change_ = value;
                this.onChanged();
                return this;
            }

            public IndexData.Builder clearChange() {
                this.change_ = 0;
                this.onChanged();
                return this;
            }

            public final IndexData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public final IndexData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }
        }
    }

    public interface SnapquoteDataOrBuilder extends MessageOrBuilder {
        int getExchange();

        int getInstrumentToken();

        List<Integer> getBuyersList();

        int getBuyersCount();

        int getBuyers(int index);

        List<Integer> getBidPricesList();

        int getBidPricesCount();

        int getBidPrices(int index);

        List<Integer> getBidQtysList();

        int getBidQtysCount();

        int getBidQtys(int index);

        List<Integer> getSellersList();

        int getSellersCount();

        int getSellers(int index);

        List<Integer> getAskPricesList();

        int getAskPricesCount();

        int getAskPrices(int index);

        List<Integer> getAskQtysList();

        int getAskQtysCount();

        int getAskQtys(int index);

        int getAverageTradePrice();

        int getOpen();

        int getHigh();

        int getLow();

        int getClose();

        long getTotalBuyQty();

        long getTotalSellQty();

        int getVolume();
    }

    public static final class SnapquoteData extends GeneratedMessageV3 implements SnapquoteDataOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int EXCHANGE_FIELD_NUMBER = 1;
        private int exchange_;
        public static final int INSTRUMENT_TOKEN_FIELD_NUMBER = 2;
        private int instrumentToken_;
        public static final int BUYERS_FIELD_NUMBER = 3;
        private List<Integer> buyers_;
        private int buyersMemoizedSerializedSize;
        public static final int BID_PRICES_FIELD_NUMBER = 4;
        private List<Integer> bidPrices_;
        private int bidPricesMemoizedSerializedSize;
        public static final int BID_QTYS_FIELD_NUMBER = 5;
        private List<Integer> bidQtys_;
        private int bidQtysMemoizedSerializedSize;
        public static final int SELLERS_FIELD_NUMBER = 6;
        private List<Integer> sellers_;
        private int sellersMemoizedSerializedSize;
        public static final int ASK_PRICES_FIELD_NUMBER = 7;
        private List<Integer> askPrices_;
        private int askPricesMemoizedSerializedSize;
        public static final int ASK_QTYS_FIELD_NUMBER = 8;
        private List<Integer> askQtys_;
        private int askQtysMemoizedSerializedSize;
        public static final int AVERAGE_TRADE_PRICE_FIELD_NUMBER = 9;
        private int averageTradePrice_;
        public static final int OPEN_FIELD_NUMBER = 10;
        private int open_;
        public static final int HIGH_FIELD_NUMBER = 11;
        private int high_;
        public static final int LOW_FIELD_NUMBER = 12;
        private int low_;
        public static final int CLOSE_FIELD_NUMBER = 13;
        private int close_;
        public static final int TOTAL_BUY_QTY_FIELD_NUMBER = 14;
        private long totalBuyQty_;
        public static final int TOTAL_SELL_QTY_FIELD_NUMBER = 15;
        private long totalSellQty_;
        public static final int VOLUME_FIELD_NUMBER = 16;
        private int volume_;
        private byte memoizedIsInitialized;
        private static final SnapquoteData DEFAULT_INSTANCE = new SnapquoteData();
        private static final Parser<SnapquoteData> PARSER = new AbstractParser<SnapquoteData>() {
            public SnapquoteData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new SnapquoteData(input, extensionRegistry);
            }
        };

        private SnapquoteData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.buyersMemoizedSerializedSize = -1;
            this.bidPricesMemoizedSerializedSize = -1;
            this.bidQtysMemoizedSerializedSize = -1;
            this.sellersMemoizedSerializedSize = -1;
            this.askPricesMemoizedSerializedSize = -1;
            this.askQtysMemoizedSerializedSize = -1;
            this.memoizedIsInitialized = -1;
        }

        private SnapquoteData() {
            this.buyersMemoizedSerializedSize = -1;
            this.bidPricesMemoizedSerializedSize = -1;
            this.bidQtysMemoizedSerializedSize = -1;
            this.sellersMemoizedSerializedSize = -1;
            this.askPricesMemoizedSerializedSize = -1;
            this.askQtysMemoizedSerializedSize = -1;
            this.memoizedIsInitialized = -1;
            this.exchange_ = 0;
            this.instrumentToken_ = 0;
            this.buyers_ = Collections.emptyList();
            this.bidPrices_ = Collections.emptyList();
            this.bidQtys_ = Collections.emptyList();
            this.sellers_ = Collections.emptyList();
            this.askPrices_ = Collections.emptyList();
            this.askQtys_ = Collections.emptyList();
            this.averageTradePrice_ = 0;
            this.open_ = 0;
            this.high_ = 0;
            this.low_ = 0;
            this.close_ = 0;
            this.totalBuyQty_ = 0L;
            this.totalSellQty_ = 0L;
            this.volume_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        private SnapquoteData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.exchange_ = input.readInt32();
                                break;
                            case 16:
                                this.instrumentToken_ = input.readInt32();
                                break;
                            case 24:
                                if ((mutable_bitField0_ & 4) != 4) {
                                    this.buyers_ = new ArrayList();
                                    mutable_bitField0_ |= 4;
                                }

                                this.buyers_.add(input.readInt32());
                                break;
                            case 26: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                                    this.buyers_ = new ArrayList();
                                    mutable_bitField0_ |= 4;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.buyers_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 32:
                                if ((mutable_bitField0_ & 8) != 8) {
                                    this.bidPrices_ = new ArrayList();
                                    mutable_bitField0_ |= 8;
                                }

                                this.bidPrices_.add(input.readInt32());
                                break;
                            case 34: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 8) != 8 && input.getBytesUntilLimit() > 0) {
                                    this.bidPrices_ = new ArrayList();
                                    mutable_bitField0_ |= 8;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.bidPrices_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 40:
                                if ((mutable_bitField0_ & 16) != 16) {
                                    this.bidQtys_ = new ArrayList();
                                    mutable_bitField0_ |= 16;
                                }

                                this.bidQtys_.add(input.readInt32());
                                break;
                            case 42: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 16) != 16 && input.getBytesUntilLimit() > 0) {
                                    this.bidQtys_ = new ArrayList();
                                    mutable_bitField0_ |= 16;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.bidQtys_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 48:
                                if ((mutable_bitField0_ & 32) != 32) {
                                    this.sellers_ = new ArrayList();
                                    mutable_bitField0_ |= 32;
                                }

                                this.sellers_.add(input.readInt32());
                                break;
                            case 50: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 32) != 32 && input.getBytesUntilLimit() > 0) {
                                    this.sellers_ = new ArrayList();
                                    mutable_bitField0_ |= 32;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.sellers_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 56:
                                if ((mutable_bitField0_ & 64) != 64) {
                                    this.askPrices_ = new ArrayList();
                                    mutable_bitField0_ |= 64;
                                }

                                this.askPrices_.add(input.readInt32());
                                break;
                            case 58: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 64) != 64 && input.getBytesUntilLimit() > 0) {
                                    this.askPrices_ = new ArrayList();
                                    mutable_bitField0_ |= 64;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.askPrices_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 64:
                                if ((mutable_bitField0_ & 128) != 128) {
                                    this.askQtys_ = new ArrayList();
                                    mutable_bitField0_ |= 128;
                                }

                                this.askQtys_.add(input.readInt32());
                                break;
                            case 66: {
                                int limit = input.pushLimit(input.readRawVarint32());
                                if ((mutable_bitField0_ & 128) != 128 && input.getBytesUntilLimit() > 0) {
                                    this.askQtys_ = new ArrayList();
                                    mutable_bitField0_ |= 128;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.askQtys_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            }
                            case 72:
                                this.averageTradePrice_ = input.readInt32();
                                break;
                            case 80:
                                this.open_ = input.readInt32();
                                break;
                            case 88:
                                this.high_ = input.readInt32();
                                break;
                            case 96:
                                this.low_ = input.readInt32();
                                break;
                            case 104:
                                this.close_ = input.readInt32();
                                break;
                            case 112:
                                this.totalBuyQty_ = input.readInt64();
                                break;
                            case 120:
                                this.totalSellQty_ = input.readInt64();
                                break;
                            case 128:
                                this.volume_ = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    if ((mutable_bitField0_ & 4) == 4) {
                        this.buyers_ = Collections.unmodifiableList(this.buyers_);
                    }

                    if ((mutable_bitField0_ & 8) == 8) {
                        this.bidPrices_ = Collections.unmodifiableList(this.bidPrices_);
                    }

                    if ((mutable_bitField0_ & 16) == 16) {
                        this.bidQtys_ = Collections.unmodifiableList(this.bidQtys_);
                    }

                    if ((mutable_bitField0_ & 32) == 32) {
                        this.sellers_ = Collections.unmodifiableList(this.sellers_);
                    }

                    if ((mutable_bitField0_ & 64) == 64) {
                        this.askPrices_ = Collections.unmodifiableList(this.askPrices_);
                    }

                    if ((mutable_bitField0_ & 128) == 128) {
                        this.askQtys_ = Collections.unmodifiableList(this.askQtys_);
                    }

                    this.makeExtensionsImmutable();
                    throw e;
                }
            }

            if ((mutable_bitField0_ & 4) == 4) {
                this.buyers_ = Collections.unmodifiableList(this.buyers_);
            }

            if ((mutable_bitField0_ & 8) == 8) {
                this.bidPrices_ = Collections.unmodifiableList(this.bidPrices_);
            }

            if ((mutable_bitField0_ & 16) == 16) {
                this.bidQtys_ = Collections.unmodifiableList(this.bidQtys_);
            }

            if ((mutable_bitField0_ & 32) == 32) {
                this.sellers_ = Collections.unmodifiableList(this.sellers_);
            }

            if ((mutable_bitField0_ & 64) == 64) {
                this.askPrices_ = Collections.unmodifiableList(this.askPrices_);
            }

            if ((mutable_bitField0_ & 128) == 128) {
                this.askQtys_ = Collections.unmodifiableList(this.askQtys_);
            }

            this.makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MarketDataOuterClass.internal_static_hydra_SnapquoteData_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return MarketDataOuterClass.internal_static_hydra_SnapquoteData_fieldAccessorTable.ensureFieldAccessorsInitialized(SnapquoteData.class, SnapquoteData.Builder.class);
        }

        public int getExchange() {
            return this.exchange_;
        }

        public int getInstrumentToken() {
            return this.instrumentToken_;
        }

        public List<Integer> getBuyersList() {
            return this.buyers_;
        }

        public int getBuyersCount() {
            return this.buyers_.size();
        }

        public int getBuyers(int index) {
            return (Integer)this.buyers_.get(index);
        }

        public List<Integer> getBidPricesList() {
            return this.bidPrices_;
        }

        public int getBidPricesCount() {
            return this.bidPrices_.size();
        }

        public int getBidPrices(int index) {
            return (Integer)this.bidPrices_.get(index);
        }

        public List<Integer> getBidQtysList() {
            return this.bidQtys_;
        }

        public int getBidQtysCount() {
            return this.bidQtys_.size();
        }

        public int getBidQtys(int index) {
            return (Integer)this.bidQtys_.get(index);
        }

        public List<Integer> getSellersList() {
            return this.sellers_;
        }

        public int getSellersCount() {
            return this.sellers_.size();
        }

        public int getSellers(int index) {
            return (Integer)this.sellers_.get(index);
        }

        public List<Integer> getAskPricesList() {
            return this.askPrices_;
        }

        public int getAskPricesCount() {
            return this.askPrices_.size();
        }

        public int getAskPrices(int index) {
            return (Integer)this.askPrices_.get(index);
        }

        public List<Integer> getAskQtysList() {
            return this.askQtys_;
        }

        public int getAskQtysCount() {
            return this.askQtys_.size();
        }

        public int getAskQtys(int index) {
            return (Integer)this.askQtys_.get(index);
        }

        public int getAverageTradePrice() {
            return this.averageTradePrice_;
        }

        public int getOpen() {
            return this.open_;
        }

        public int getHigh() {
            return this.high_;
        }

        public int getLow() {
            return this.low_;
        }

        public int getClose() {
            return this.close_;
        }

        public long getTotalBuyQty() {
            return this.totalBuyQty_;
        }

        public long getTotalSellQty() {
            return this.totalSellQty_;
        }

        public int getVolume() {
            return this.volume_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (this.exchange_ != 0) {
                output.writeInt32(1, this.exchange_);
            }

            if (this.instrumentToken_ != 0) {
                output.writeInt32(2, this.instrumentToken_);
            }

            if (this.getBuyersList().size() > 0) {
                output.writeUInt32NoTag(26);
                output.writeUInt32NoTag(this.buyersMemoizedSerializedSize);
            }

            int i;
            for(i = 0; i < this.buyers_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.buyers_.get(i));
            }

            if (this.getBidPricesList().size() > 0) {
                output.writeUInt32NoTag(34);
                output.writeUInt32NoTag(this.bidPricesMemoizedSerializedSize);
            }

            for(i = 0; i < this.bidPrices_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.bidPrices_.get(i));
            }

            if (this.getBidQtysList().size() > 0) {
                output.writeUInt32NoTag(42);
                output.writeUInt32NoTag(this.bidQtysMemoizedSerializedSize);
            }

            for(i = 0; i < this.bidQtys_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.bidQtys_.get(i));
            }

            if (this.getSellersList().size() > 0) {
                output.writeUInt32NoTag(50);
                output.writeUInt32NoTag(this.sellersMemoizedSerializedSize);
            }

            for(i = 0; i < this.sellers_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.sellers_.get(i));
            }

            if (this.getAskPricesList().size() > 0) {
                output.writeUInt32NoTag(58);
                output.writeUInt32NoTag(this.askPricesMemoizedSerializedSize);
            }

            for(i = 0; i < this.askPrices_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.askPrices_.get(i));
            }

            if (this.getAskQtysList().size() > 0) {
                output.writeUInt32NoTag(66);
                output.writeUInt32NoTag(this.askQtysMemoizedSerializedSize);
            }

            for(i = 0; i < this.askQtys_.size(); ++i) {
                output.writeInt32NoTag((Integer)this.askQtys_.get(i));
            }

            if (this.averageTradePrice_ != 0) {
                output.writeInt32(9, this.averageTradePrice_);
            }

            if (this.open_ != 0) {
                output.writeInt32(10, this.open_);
            }

            if (this.high_ != 0) {
                output.writeInt32(11, this.high_);
            }

            if (this.low_ != 0) {
                output.writeInt32(12, this.low_);
            }

            if (this.close_ != 0) {
                output.writeInt32(13, this.close_);
            }

            if (this.totalBuyQty_ != 0L) {
                output.writeInt64(14, this.totalBuyQty_);
            }

            if (this.totalSellQty_ != 0L) {
                output.writeInt64(15, this.totalSellQty_);
            }

            if (this.volume_ != 0) {
                output.writeInt32(16, this.volume_);
            }
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.exchange_ != 0) {
                    size += CodedOutputStream.computeInt32Size(1, this.exchange_);
                }

                if (this.instrumentToken_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.instrumentToken_);
                }

                int dataSize = 0;
                int i;
                for(i = 0; i < this.buyers_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.buyers_.get(i));
                }

                size += dataSize;
                if (!this.getBuyersList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.buyersMemoizedSerializedSize = dataSize;
                dataSize = 0;

                for(i = 0; i < this.bidPrices_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.bidPrices_.get(i));
                }

                size += dataSize;
                if (!this.getBidPricesList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.bidPricesMemoizedSerializedSize = dataSize;
                dataSize = 0;

                for(i = 0; i < this.bidQtys_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.bidQtys_.get(i));
                }

                size += dataSize;
                if (!this.getBidQtysList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.bidQtysMemoizedSerializedSize = dataSize;
                dataSize = 0;

                for(i = 0; i < this.sellers_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.sellers_.get(i));
                }

                size += dataSize;
                if (!this.getSellersList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.sellersMemoizedSerializedSize = dataSize;
                dataSize = 0;

                for(i = 0; i < this.askPrices_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.askPrices_.get(i));
                }

                size += dataSize;
                if (!this.getAskPricesList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.askPricesMemoizedSerializedSize = dataSize;
                dataSize = 0;

                for(i = 0; i < this.askQtys_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag((Integer)this.askQtys_.get(i));
                }

                size += dataSize;
                if (!this.getAskQtysList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                this.askQtysMemoizedSerializedSize = dataSize;
                if (this.averageTradePrice_ != 0) {
                    size += CodedOutputStream.computeInt32Size(9, this.averageTradePrice_);
                }

                if (this.open_ != 0) {
                    size += CodedOutputStream.computeInt32Size(10, this.open_);
                }

                if (this.high_ != 0) {
                    size += CodedOutputStream.computeInt32Size(11, this.high_);
                }

                if (this.low_ != 0) {
                    size += CodedOutputStream.computeInt32Size(12, this.low_);
                }

                if (this.close_ != 0) {
                    size += CodedOutputStream.computeInt32Size(13, this.close_);
                }

                if (this.totalBuyQty_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(14, this.totalBuyQty_);
                }

                if (this.totalSellQty_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(15, this.totalSellQty_);
                }

                if (this.volume_ != 0) {
                    size += CodedOutputStream.computeInt32Size(16, this.volume_);
                }

                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SnapquoteData)) {
                return super.equals(obj);
            } else {
                SnapquoteData other = (SnapquoteData)obj;
                boolean result = true;
                result = result && this.getExchange() == other.getExchange();
                result = result && this.getInstrumentToken() == other.getInstrumentToken();
                result = result && this.getBuyersList().equals(other.getBuyersList());
                result = result && this.getBidPricesList().equals(other.getBidPricesList());
                result = result && this.getBidQtysList().equals(other.getBidQtysList());
                result = result && this.getSellersList().equals(other.getSellersList());
                result = result && this.getAskPricesList().equals(other.getAskPricesList());
                result = result && this.getAskQtysList().equals(other.getAskQtysList());
                result = result && this.getAverageTradePrice() == other.getAverageTradePrice();
                result = result && this.getOpen() == other.getOpen();
                result = result && this.getHigh() == other.getHigh();
                result = result && this.getLow() == other.getLow();
                result = result && this.getClose() == other.getClose();
                result = result && this.getTotalBuyQty() == other.getTotalBuyQty();
                result = result && this.getTotalSellQty() == other.getTotalSellQty();
                result = result && this.getVolume() == other.getVolume();
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getExchange();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getInstrumentToken();
                if (this.getBuyersCount() > 0) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getBuyersList().hashCode();
                }

                if (this.getBidPricesCount() > 0) {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.getBidPricesList().hashCode();
                }

                if (this.getBidQtysCount() > 0) {
                    hash = 37 * hash + 5;
                    hash = 53 * hash + this.getBidQtysList().hashCode();
                }

                if (this.getSellersCount() > 0) {
                    hash = 37 * hash + 6;
                    hash = 53 * hash + this.getSellersList().hashCode();
                }

                if (this.getAskPricesCount() > 0) {
                    hash = 37 * hash + 7;
                    hash = 53 * hash + this.getAskPricesList().hashCode();
                }

                if (this.getAskQtysCount() > 0) {
                    hash = 37 * hash + 8;
                    hash = 53 * hash + this.getAskQtysList().hashCode();
                }

                hash = 37 * hash + 9;
                hash = 53 * hash + this.getAverageTradePrice();
                hash = 37 * hash + 10;
                hash = 53 * hash + this.getOpen();
                hash = 37 * hash + 11;
                hash = 53 * hash + this.getHigh();
                hash = 37 * hash + 12;
                hash = 53 * hash + this.getLow();
                hash = 37 * hash + 13;
                hash = 53 * hash + this.getClose();
                hash = 37 * hash + 14;
                hash = 53 * hash + Internal.hashLong(this.getTotalBuyQty());
                hash = 37 * hash + 15;
                hash = 53 * hash + Internal.hashLong(this.getTotalSellQty());
                hash = 37 * hash + 16;
                hash = 53 * hash + this.getVolume();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static SnapquoteData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data);
        }

        public static SnapquoteData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static SnapquoteData parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data);
        }

        public static SnapquoteData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static SnapquoteData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data);
        }

        public static SnapquoteData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (SnapquoteData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static SnapquoteData parseFrom(InputStream input) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SnapquoteData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static SnapquoteData parseDelimitedFrom(InputStream input) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static SnapquoteData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static SnapquoteData parseFrom(CodedInputStream input) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SnapquoteData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (SnapquoteData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public SnapquoteData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static SnapquoteData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static SnapquoteData.Builder newBuilder(SnapquoteData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public SnapquoteData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new SnapquoteData.Builder() : (new SnapquoteData.Builder()).mergeFrom(this);
        }

        protected SnapquoteData.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            SnapquoteData.Builder builder = new SnapquoteData.Builder(parent);
            return builder;
        }

        public static SnapquoteData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<SnapquoteData> parser() {
            return PARSER;
        }

        public Parser<SnapquoteData> getParserForType() {
            return PARSER;
        }

        public SnapquoteData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<SnapquoteData.Builder> implements SnapquoteDataOrBuilder {
            private int bitField0_;
            private int exchange_;
            private int instrumentToken_;
            private List<Integer> buyers_;
            private List<Integer> bidPrices_;
            private List<Integer> bidQtys_;
            private List<Integer> sellers_;
            private List<Integer> askPrices_;
            private List<Integer> askQtys_;
            private int averageTradePrice_;
            private int open_;
            private int high_;
            private int low_;
            private int close_;
            private long totalBuyQty_;
            private long totalSellQty_;
            private int volume_;

            public static final Descriptors.Descriptor getDescriptor() {
                return MarketDataOuterClass.internal_static_hydra_SnapquoteData_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return MarketDataOuterClass.internal_static_hydra_SnapquoteData_fieldAccessorTable.ensureFieldAccessorsInitialized(SnapquoteData.class, SnapquoteData.Builder.class);
            }

            private Builder() {
                this.buyers_ = Collections.emptyList();
                this.bidPrices_ = Collections.emptyList();
                this.bidQtys_ = Collections.emptyList();
                this.sellers_ = Collections.emptyList();
                this.askPrices_ = Collections.emptyList();
                this.askQtys_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.buyers_ = Collections.emptyList();
                this.bidPrices_ = Collections.emptyList();
                this.bidQtys_ = Collections.emptyList();
                this.sellers_ = Collections.emptyList();
                this.askPrices_ = Collections.emptyList();
                this.askQtys_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (SnapquoteData.alwaysUseFieldBuilders) {
                }

            }

            public SnapquoteData.Builder clear() {
                super.clear();
                this.exchange_ = 0;
                this.instrumentToken_ = 0;
                this.buyers_ = Collections.emptyList();
                this.bitField0_ &= -5;
                this.bidPrices_ = Collections.emptyList();
                this.bitField0_ &= -9;
                this.bidQtys_ = Collections.emptyList();
                this.bitField0_ &= -17;
                this.sellers_ = Collections.emptyList();
                this.bitField0_ &= -33;
                this.askPrices_ = Collections.emptyList();
                this.bitField0_ &= -65;
                this.askQtys_ = Collections.emptyList();
                this.bitField0_ &= -129;
                this.averageTradePrice_ = 0;
                this.open_ = 0;
                this.high_ = 0;
                this.low_ = 0;
                this.close_ = 0;
                this.totalBuyQty_ = 0L;
                this.totalSellQty_ = 0L;
                this.volume_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return MarketDataOuterClass.internal_static_hydra_SnapquoteData_descriptor;
            }

            public SnapquoteData getDefaultInstanceForType() {
                return SnapquoteData.getDefaultInstance();
            }

            public SnapquoteData build() {
                SnapquoteData result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public SnapquoteData buildPartial() {
                SnapquoteData result = new SnapquoteData(this);
                result.exchange_ = this.exchange_;
                result.instrumentToken_ = this.instrumentToken_;
                if ((this.bitField0_ & 4) == 4) {
                    this.buyers_ = Collections.unmodifiableList(this.buyers_);
                    this.bitField0_ &= -5;
                }

                result.buyers_ = this.buyers_;
                if ((this.bitField0_ & 8) == 8) {
                    this.bidPrices_ = Collections.unmodifiableList(this.bidPrices_);
                    this.bitField0_ &= -9;
                }

                result.bidPrices_ = this.bidPrices_;
                if ((this.bitField0_ & 16) == 16) {
                    this.bidQtys_ = Collections.unmodifiableList(this.bidQtys_);
                    this.bitField0_ &= -17;
                }

                result.bidQtys_ = this.bidQtys_;
                if ((this.bitField0_ & 32) == 32) {
                    this.sellers_ = Collections.unmodifiableList(this.sellers_);
                    this.bitField0_ &= -33;
                }

                result.sellers_ = this.sellers_;
                if ((this.bitField0_ & 64) == 64) {
                    this.askPrices_ = Collections.unmodifiableList(this.askPrices_);
                    this.bitField0_ &= -65;
                }

                result.askPrices_ = this.askPrices_;
                if ((this.bitField0_ & 128) == 128) {
                    this.askQtys_ = Collections.unmodifiableList(this.askQtys_);
                    this.bitField0_ &= -129;
                }

                result.askQtys_ = this.askQtys_;
                result.averageTradePrice_ = this.averageTradePrice_;
                result.open_ = this.open_;
                result.high_ = this.high_;
                result.low_ = this.low_;
                result.close_ = this.close_;
                result.totalBuyQty_ = this.totalBuyQty_;
                result.totalSellQty_ = this.totalSellQty_;
                result.volume_ = this.volume_;
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            public SnapquoteData.Builder clone() {
                return (SnapquoteData.Builder)super.clone();
            }

            public SnapquoteData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (SnapquoteData.Builder)super.setField(field, value);
            }

            public SnapquoteData.Builder clearField(Descriptors.FieldDescriptor field) {
                return (SnapquoteData.Builder)super.clearField(field);
            }

            public SnapquoteData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (SnapquoteData.Builder)super.clearOneof(oneof);
            }

            public SnapquoteData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (SnapquoteData.Builder)super.setRepeatedField(field, index, value);
            }

            public SnapquoteData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (SnapquoteData.Builder)super.addRepeatedField(field, value);
            }

            public SnapquoteData.Builder mergeFrom(Message other) {
                if (other instanceof SnapquoteData) {
                    return this.mergeFrom((SnapquoteData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public SnapquoteData.Builder mergeFrom(SnapquoteData other) {
                if (other == SnapquoteData.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getExchange() != 0) {
                        this.setExchange(other.getExchange());
                    }

                    if (other.getInstrumentToken() != 0) {
                        this.setInstrumentToken(other.getInstrumentToken());
                    }

                    if (!other.buyers_.isEmpty()) {
                        if (this.buyers_.isEmpty()) {
                            this.buyers_ = other.buyers_;
                            this.bitField0_ &= -5;
                        } else {
                            this.ensureBuyersIsMutable();
                            this.buyers_.addAll(other.buyers_);
                        }

                        this.onChanged();
                    }

                    if (!other.bidPrices_.isEmpty()) {
                        if (this.bidPrices_.isEmpty()) {
                            this.bidPrices_ = other.bidPrices_;
                            this.bitField0_ &= -9;
                        } else {
                            this.ensureBidPricesIsMutable();
                            this.bidPrices_.addAll(other.bidPrices_);
                        }

                        this.onChanged();
                    }

                    if (!other.bidQtys_.isEmpty()) {
                        if (this.bidQtys_.isEmpty()) {
                            this.bidQtys_ = other.bidQtys_;
                            this.bitField0_ &= -17;
                        } else {
                            this.ensureBidQtysIsMutable();
                            this.bidQtys_.addAll(other.bidQtys_);
                        }

                        this.onChanged();
                    }

                    if (!other.sellers_.isEmpty()) {
                        if (this.sellers_.isEmpty()) {
                            this.sellers_ = other.sellers_;
                            this.bitField0_ &= -33;
                        } else {
                            this.ensureSellersIsMutable();
                            this.sellers_.addAll(other.sellers_);
                        }

                        this.onChanged();
                    }

                    if (!other.askPrices_.isEmpty()) {
                        if (this.askPrices_.isEmpty()) {
                            this.askPrices_ = other.askPrices_;
                            this.bitField0_ &= -65;
                        } else {
                            this.ensureAskPricesIsMutable();
                            this.askPrices_.addAll(other.askPrices_);
                        }

                        this.onChanged();
                    }

                    if (!other.askQtys_.isEmpty()) {
                        if (this.askQtys_.isEmpty()) {
                            this.askQtys_ = other.askQtys_;
                            this.bitField0_ &= -129;
                        } else {
                            this.ensureAskQtysIsMutable();
                            this.askQtys_.addAll(other.askQtys_);
                        }

                        this.onChanged();
                    }

                    if (other.getAverageTradePrice() != 0) {
                        this.setAverageTradePrice(other.getAverageTradePrice());
                    }

                    if (other.getOpen() != 0) {
                        this.setOpen(other.getOpen());
                    }

                    if (other.getHigh() != 0) {
                        this.setHigh(other.getHigh());
                    }

                    if (other.getLow() != 0) {
                        this.setLow(other.getLow());
                    }

                    if (other.getClose() != 0) {
                        this.setClose(other.getClose());
                    }

                    if (other.getTotalBuyQty() != 0L) {
                        this.setTotalBuyQty(other.getTotalBuyQty());
                    }

                    if (other.getTotalSellQty() != 0L) {
                        this.setTotalSellQty(other.getTotalSellQty());
                    }

                    if (other.getVolume() != 0) {
                        this.setVolume(other.getVolume());
                    }

                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public SnapquoteData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                SnapquoteData parsedMessage = null;

                try {
                    parsedMessage = (SnapquoteData)SnapquoteData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (SnapquoteData)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getExchange() {
                return this.exchange_;
            }

            public SnapquoteData.Builder setExchange(int value) {
                this.exchange_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearExchange() {
                this.exchange_ = 0;
                this.onChanged();
                return this;
            }

            public int getInstrumentToken() {
                return this.instrumentToken_;
            }

            public SnapquoteData.Builder setInstrumentToken(int value) {
                this.instrumentToken_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearInstrumentToken() {
                this.instrumentToken_ = 0;
                this.onChanged();
                return this;
            }

            private void ensureBuyersIsMutable() {
                if ((this.bitField0_ & 4) != 4) {
                    this.buyers_ = new ArrayList(this.buyers_);
                    this.bitField0_ |= 4;
                }

            }

            public List<Integer> getBuyersList() {
                return Collections.unmodifiableList(this.buyers_);
            }

            public int getBuyersCount() {
                return this.buyers_.size();
            }

            public int getBuyers(int index) {
                return (Integer)this.buyers_.get(index);
            }

            public SnapquoteData.Builder setBuyers(int index, int value) {
                this.ensureBuyersIsMutable();
                this.buyers_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addBuyers(int value) {
                this.ensureBuyersIsMutable();
                this.buyers_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllBuyers(Iterable<? extends Integer> values) {
                this.ensureBuyersIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.buyers_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearBuyers() {
                this.buyers_ = Collections.emptyList();
                this.bitField0_ &= -5;
                this.onChanged();
                return this;
            }

            private void ensureBidPricesIsMutable() {
                if ((this.bitField0_ & 8) != 8) {
                    this.bidPrices_ = new ArrayList(this.bidPrices_);
                    this.bitField0_ |= 8;
                }

            }

            public List<Integer> getBidPricesList() {
                return Collections.unmodifiableList(this.bidPrices_);
            }

            public int getBidPricesCount() {
                return this.bidPrices_.size();
            }

            public int getBidPrices(int index) {
                return (Integer)this.bidPrices_.get(index);
            }

            public SnapquoteData.Builder setBidPrices(int index, int value) {
                this.ensureBidPricesIsMutable();
                this.bidPrices_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addBidPrices(int value) {
                this.ensureBidPricesIsMutable();
                this.bidPrices_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllBidPrices(Iterable<? extends Integer> values) {
                this.ensureBidPricesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.bidPrices_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearBidPrices() {
                this.bidPrices_ = Collections.emptyList();
                this.bitField0_ &= -9;
                this.onChanged();
                return this;
            }

            private void ensureBidQtysIsMutable() {
                if ((this.bitField0_ & 16) != 16) {
                    this.bidQtys_ = new ArrayList(this.bidQtys_);
                    this.bitField0_ |= 16;
                }

            }

            public List<Integer> getBidQtysList() {
                return Collections.unmodifiableList(this.bidQtys_);
            }

            public int getBidQtysCount() {
                return this.bidQtys_.size();
            }

            public int getBidQtys(int index) {
                return (Integer)this.bidQtys_.get(index);
            }

            public SnapquoteData.Builder setBidQtys(int index, int value) {
                this.ensureBidQtysIsMutable();
                this.bidQtys_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addBidQtys(int value) {
                this.ensureBidQtysIsMutable();
                this.bidQtys_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllBidQtys(Iterable<? extends Integer> values) {
                this.ensureBidQtysIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.bidQtys_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearBidQtys() {
                this.bidQtys_ = Collections.emptyList();
                this.bitField0_ &= -17;
                this.onChanged();
                return this;
            }

            private void ensureSellersIsMutable() {
                if ((this.bitField0_ & 32) != 32) {
                    this.sellers_ = new ArrayList(this.sellers_);
                    this.bitField0_ |= 32;
                }

            }

            public List<Integer> getSellersList() {
                return Collections.unmodifiableList(this.sellers_);
            }

            public int getSellersCount() {
                return this.sellers_.size();
            }

            public int getSellers(int index) {
                return (Integer)this.sellers_.get(index);
            }

            public SnapquoteData.Builder setSellers(int index, int value) {
                this.ensureSellersIsMutable();
                this.sellers_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addSellers(int value) {
                this.ensureSellersIsMutable();
                this.sellers_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllSellers(Iterable<? extends Integer> values) {
                this.ensureSellersIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.sellers_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearSellers() {
                this.sellers_ = Collections.emptyList();
                this.bitField0_ &= -33;
                this.onChanged();
                return this;
            }

            private void ensureAskPricesIsMutable() {
                if ((this.bitField0_ & 64) != 64) {
                    this.askPrices_ = new ArrayList(this.askPrices_);
                    this.bitField0_ |= 64;
                }

            }

            public List<Integer> getAskPricesList() {
                return Collections.unmodifiableList(this.askPrices_);
            }

            public int getAskPricesCount() {
                return this.askPrices_.size();
            }

            public int getAskPrices(int index) {
                return (Integer)this.askPrices_.get(index);
            }

            public SnapquoteData.Builder setAskPrices(int index, int value) {
                this.ensureAskPricesIsMutable();
                this.askPrices_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAskPrices(int value) {
                this.ensureAskPricesIsMutable();
                this.askPrices_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllAskPrices(Iterable<? extends Integer> values) {
                this.ensureAskPricesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.askPrices_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearAskPrices() {
                this.askPrices_ = Collections.emptyList();
                this.bitField0_ &= -65;
                this.onChanged();
                return this;
            }

            private void ensureAskQtysIsMutable() {
                if ((this.bitField0_ & 128) != 128) {
                    this.askQtys_ = new ArrayList(this.askQtys_);
                    this.bitField0_ |= 128;
                }

            }

            public List<Integer> getAskQtysList() {
                return Collections.unmodifiableList(this.askQtys_);
            }

            public int getAskQtysCount() {
                return this.askQtys_.size();
            }

            public int getAskQtys(int index) {
                return (Integer)this.askQtys_.get(index);
            }

            public SnapquoteData.Builder setAskQtys(int index, int value) {
                this.ensureAskQtysIsMutable();
                this.askQtys_.set(index, value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAskQtys(int value) {
                this.ensureAskQtysIsMutable();
                this.askQtys_.add(value);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder addAllAskQtys(Iterable<? extends Integer> values) {
                this.ensureAskQtysIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.askQtys_);
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearAskQtys() {
                this.askQtys_ = Collections.emptyList();
                this.bitField0_ &= -129;
                this.onChanged();
                return this;
            }

            public int getAverageTradePrice() {
                return this.averageTradePrice_;
            }

            public SnapquoteData.Builder setAverageTradePrice(int value) {
                this.averageTradePrice_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearAverageTradePrice() {
                this.averageTradePrice_ = 0;
                this.onChanged();
                return this;
            }

            public int getOpen() {
                return this.open_;
            }

            public SnapquoteData.Builder setOpen(int value) {
                this.open_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearOpen() {
                this.open_ = 0;
                this.onChanged();
                return this;
            }

            public int getHigh() {
                return this.high_;
            }

            public SnapquoteData.Builder setHigh(int value) {
                this.high_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearHigh() {
                this.high_ = 0;
                this.onChanged();
                return this;
            }

            public int getLow() {
                return this.low_;
            }

            public SnapquoteData.Builder setLow(int value) {
                this.low_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearLow() {
                this.low_ = 0;
                this.onChanged();
                return this;
            }

            public int getClose() {
                return this.close_;
            }

            public SnapquoteData.Builder setClose(int value) {
                this.close_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearClose() {
                this.close_ = 0;
                this.onChanged();
                return this;
            }

            public long getTotalBuyQty() {
                return this.totalBuyQty_;
            }

            public SnapquoteData.Builder setTotalBuyQty(long value) {
                this.totalBuyQty_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearTotalBuyQty() {
                this.totalBuyQty_ = 0L;
                this.onChanged();
                return this;
            }

            public long getTotalSellQty() {
                return this.totalSellQty_;
            }

            public SnapquoteData.Builder setTotalSellQty(long value) {
                this.totalSellQty_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearTotalSellQty() {
                this.totalSellQty_ = 0L;
                this.onChanged();
                return this;
            }

            public int getVolume() {
                return this.volume_;
            }

            public SnapquoteData.Builder setVolume(int value) {
                this.volume_ = value;
                this.onChanged();
                return this;
            }

            public SnapquoteData.Builder clearVolume() {
                this.volume_ = 0;
                this.onChanged();
                return this;
            }

            public final SnapquoteData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public final SnapquoteData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }
        }
    }

    public interface MarketDataOrBuilder extends MessageOrBuilder {
        int getExchange();

        int getInstrumentToken();

        int getLtp();

        int getChange();
    }

    public static final class MarketData extends GeneratedMessageV3 implements MarketDataOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int EXCHANGE_FIELD_NUMBER = 1;
        private int exchange_;
        public static final int INSTRUMENT_TOKEN_FIELD_NUMBER = 2;
        private int instrumentToken_;
        public static final int LTP_FIELD_NUMBER = 3;
        private int ltp_;
        public static final int CHANGE_FIELD_NUMBER = 4;
        private int change_;
        private byte memoizedIsInitialized;
        private static final MarketData DEFAULT_INSTANCE = new MarketData();
        private static final Parser<MarketData> PARSER = new AbstractParser<MarketData>() {
            public MarketData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new MarketData(input, extensionRegistry);
            }
        };

        private MarketData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private MarketData() {
            this.memoizedIsInitialized = -1;
            this.exchange_ = 0;
            this.instrumentToken_ = 0;
            this.ltp_ = 0;
            this.change_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        private MarketData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.exchange_ = input.readInt32();
                                break;
                            case 16:
                                this.instrumentToken_ = input.readInt32();
                                break;
                            case 24:
                                this.ltp_ = input.readInt32();
                                break;
                            case 32:
                                this.change_ = input.readInt32();
                                break;
                            default:
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    this.makeExtensionsImmutable();
                    throw e;
                }
            }
            this.makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MarketDataOuterClass.internal_static_hydra_MarketData_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return MarketDataOuterClass.internal_static_hydra_MarketData_fieldAccessorTable.ensureFieldAccessorsInitialized(MarketData.class, MarketData.Builder.class);
        }

        public int getExchange() {
            return this.exchange_;
        }

        public int getInstrumentToken() {
            return this.instrumentToken_;
        }

        public int getLtp() {
            return this.ltp_;
        }

        public int getChange() {
            return this.change_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.exchange_ != 0) {
                output.writeInt32(1, this.exchange_);
            }

            if (this.instrumentToken_ != 0) {
                output.writeInt32(2, this.instrumentToken_);
            }

            if (this.ltp_ != 0) {
                output.writeInt32(3, this.ltp_);
            }

            if (this.change_ != 0) {
                output.writeInt32(4, this.change_);
            }
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.exchange_ != 0) {
                    size += CodedOutputStream.computeInt32Size(1, this.exchange_);
                }

                if (this.instrumentToken_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.instrumentToken_);
                }

                if (this.ltp_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.ltp_);
                }

                if (this.change_ != 0) {
                    size += CodedOutputStream.computeInt32Size(4, this.change_);
                }

                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof MarketData)) {
                return super.equals(obj);
            } else {
                MarketData other = (MarketData)obj;
                boolean result = true;
                result = result && this.getExchange() == other.getExchange();
                result = result && this.getInstrumentToken() == other.getInstrumentToken();
                result = result && this.getLtp() == other.getLtp();
                result = result && this.getChange() == other.getChange();
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getExchange();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getInstrumentToken();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getLtp();
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getChange();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static MarketData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data);
        }

        public static MarketData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static MarketData parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data);
        }

        public static MarketData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static MarketData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data);
        }

        public static MarketData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (MarketData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static MarketData parseFrom(InputStream input) throws IOException {
            return (MarketData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MarketData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (MarketData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static MarketData parseDelimitedFrom(InputStream input) throws IOException {
            return (MarketData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static MarketData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (MarketData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static MarketData parseFrom(CodedInputStream input) throws IOException {
            return (MarketData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MarketData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (MarketData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public MarketData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static MarketData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static MarketData.Builder newBuilder(MarketData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public MarketData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new MarketData.Builder() : (new MarketData.Builder()).mergeFrom(this);
        }

        protected MarketData.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            MarketData.Builder builder = new MarketData.Builder(parent);
            return builder;
        }

        public static MarketData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<MarketData> parser() {
            return PARSER;
        }

        public Parser<MarketData> getParserForType() {
            return PARSER;
        }

        public MarketData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<MarketData.Builder> implements MarketDataOrBuilder {
            private int exchange_;
            private int instrumentToken_;
            private int ltp_;
            private int change_;

            public static final Descriptors.Descriptor getDescriptor() {
                return MarketDataOuterClass.internal_static_hydra_MarketData_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return MarketDataOuterClass.internal_static_hydra_MarketData_fieldAccessorTable.ensureFieldAccessorsInitialized(MarketData.class, MarketData.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (MarketData.alwaysUseFieldBuilders) {
                }

            }

            public MarketData.Builder clear() {
                super.clear();
                this.exchange_ = 0;
                this.instrumentToken_ = 0;
                this.ltp_ = 0;
                this.change_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return MarketDataOuterClass.internal_static_hydra_MarketData_descriptor;
            }

            public MarketData getDefaultInstanceForType() {
                return MarketData.getDefaultInstance();
            }

            public MarketData build() {
                MarketData result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public MarketData buildPartial() {
                MarketData result = new MarketData(this);
                result.exchange_ = this.exchange_;
                result.instrumentToken_ = this.instrumentToken_;
                result.ltp_ = this.ltp_;
                result.change_ = this.change_;
                this.onBuilt();
                return result;
            }

            public MarketData.Builder clone() {
                return (MarketData.Builder)super.clone();
            }

            public MarketData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (MarketData.Builder)super.setField(field, value);
            }

            public MarketData.Builder clearField(Descriptors.FieldDescriptor field) {
                return (MarketData.Builder)super.clearField(field);
            }

            public MarketData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (MarketData.Builder)super.clearOneof(oneof);
            }

            public MarketData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (MarketData.Builder)super.setRepeatedField(field, index, value);
            }

            public MarketData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (MarketData.Builder)super.addRepeatedField(field, value);
            }

            public MarketData.Builder mergeFrom(Message other) {
                if (other instanceof MarketData) {
                    return this.mergeFrom((MarketData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public MarketData.Builder mergeFrom(MarketData other) {
                if (other == MarketData.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getExchange() != 0) {
                        this.setExchange(other.getExchange());
                    }

                    if (other.getInstrumentToken() != 0) {
                        this.setInstrumentToken(other.getInstrumentToken());
                    }

                    if (other.getLtp() != 0) {
                        this.setLtp(other.getLtp());
                    }

                    if (other.getChange() != 0) {
                        this.setChange(other.getChange());
                    }

                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public MarketData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                MarketData parsedMessage = null;

                try {
                    parsedMessage = (MarketData)MarketData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MarketData)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getExchange() {
                return this.exchange_;
            }

            public MarketData.Builder setExchange(int value) {
                this.exchange_ = value;
                this.onChanged();
                return this;
            }

            public MarketData.Builder clearExchange() {
                this.exchange_ = 0;
                this.onChanged();
                return this;
            }

            public int getInstrumentToken() {
                return this.instrumentToken_;
            }

            public MarketData.Builder setInstrumentToken(int value) {
                this.instrumentToken_ = value;
                this.onChanged();
                return this;
            }

            public MarketData.Builder clearInstrumentToken() {
                this.instrumentToken_ = 0;
                this.onChanged();
                return this;
            }

            public int getLtp() {
                return this.ltp_;
            }

            public MarketData.Builder setLtp(int value) {
                this.ltp_ = value;
                this.onChanged();
                return this;
            }

            public MarketData.Builder clearLtp() {
                this.ltp_ = 0;
                this.onChanged();
                return this;
            }

            public int getChange() {
                return this.change_;
            }

            public MarketData.Builder setChange(int value) {
                this.change_ = value;
                this.onChanged();
                return this;
            }

            public MarketData.Builder clearChange() {
                this.change_ = 0;
                this.onChanged();
                return this;
            }

            public final MarketData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public final MarketData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }
        }
    }
}
